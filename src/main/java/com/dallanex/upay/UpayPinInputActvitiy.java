/*
 * Collects a PIN for a card and returns it as an activity result. openPininputActivity starts it
 * with the card number. onCreate sets RESULT_OK with pin USERCANCELED ("-1"), so leaving without
 * confirming reports a cancel. Confirming dismisses PasswordKeypad. When
 * DataCheckHelp.checkPinNoPwdDevice accepts the input, it returns "" for no PIN or the keypad's
 * encrypted PIN, then finishes. Callers read the value with getPinStrFromIntentData.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.dallanex.upay.keypad.KeypadActionListener;
import com.dallanex.upay.keypad.PasswordKeypad;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DataCheckHelp;
import com.dallanex.upay.util.GlobalUtil;

public class UpayPinInputActvitiy extends Activity {
	private static final String KEY_CARDNO = "cardNo";
	private static final String KEY_PIN = "pin";
	public static final String USERCANCELED = "-1";
	String cardNo;
	private EditText cardNoEt;
	EditText pwdEt;
	private Button payBt;
	/**
	 * Shared by the input listeners and onSureButtonClickDo, which takes the encrypted PIN from
	 * it.
	 */
	final PasswordKeypad pinKeypad = new PasswordKeypad();

	private void addEditPwdKeyBorad(EditText ed) {

		ed.setOnTouchListener(new PinInputTouchListener(this, ed));

		ed.setOnClickListener(new PinInputClickListener(this, ed));
	}

	KeypadActionListener sureListener;

	private void initData() {
		Intent data = getIntent();
		cardNo = data.getStringExtra(KEY_CARDNO);
	}
	/**
	 * 设置布局控件
	 */
	private void initView() {
		cardNoEt = (EditText) findViewById(R.id.cardNo_edt);
		cardNoEt.setText(GlobalUtil.getFormateCardNo(cardNo));
		pwdEt = (EditText) findViewById(R.id.password_edt);
		// PinInputRunnable runs 200 ms after the view is set up.
		pwdEt.postDelayed(new PinInputRunnable(this), 200);
		addEditPwdKeyBorad(pwdEt);
		payBt = (Button) findViewById(R.id.pay_btn);
		sureListener = new PinSureCallback(this);

		payBt.setOnClickListener(new PinSureClickListener(this));
	}

	final void onSureButtonClickDo() {
		String pin = pwdEt.getText().toString();
		pinKeypad.dismissIfShowing();

		// 没密码设备判断
		if(DataCheckHelp.checkPinNoPwdDevice(this,pin)){
			// An empty PIN is returned as "", without calling encryptPin.
			if (pin.length() == 0)
				setBackResult("");
			else
				setBackResult(pinKeypad.encryptPin());
			finish();
		}
	}
	
	private void setBackResult(String res) {
		// Reuses the launching Intent, so the result also carries the cardNo extra.
		Intent i = getIntent();
		i.putExtra(KEY_PIN, res);
		setResult(RESULT_OK, i);
	}

	public static void openPininputActivity(Activity a,String cardNo, int requestCode) {
		Intent i = new Intent(a, UpayPinInputActvitiy.class);
		i.putExtra(KEY_CARDNO, cardNo);
		a.startActivityForResult(i, requestCode);
	}

	public static String getPinStrFromIntentData(Intent i) {
		if (i != null) {
			// A null Intent gives ""; an Intent without the pin extra gives null.
			return i.getStringExtra(KEY_PIN);
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_input);
		initData();
		initView();
		setBackResult(USERCANCELED);
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes a visible keypad; otherwise default handling finishes with the
			// USERCANCELED result.
			if (pinKeypad.dismissIfShowing())
				// Do dismiss when pin keypad is showing
				return true;
		}
			return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
