/*
 * Handles sign-in. The form is prefilled with the last remembered user. loginDo shows a cancelable
 * progress dialog and asks the AtronConnecter singleton to read the terminal, passing
 * TerminalCallback. LoginRequest runs the call on a LoginRequestThread, and the reply returns
 * through the NetListener callbacks as REQUEST_LOGIN. On success, user details go into the
 * UserManager singleton and UpayActivity opens with data parsed from the reply. On failure the
 * login state is cleared and a toast is shown. A RESULT_OK returned from another activity fills
 * the form and runs loginDo again.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.itron.protol.android.BLECommandController;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

public class UpayLoginActivity extends Activity implements NetListener {
	/** requestId */
	private final int REQUEST_LOGIN = 1;
	private Button registBtn;
	private Button login_btn;
	private CheckBox rememberCheckBox;
	EditText username_edt, password_edt;
	private TextView findTxt;
	// 防止连续弹出多个dialog
	private static AlertDialog dialogInstance;
	public static final int REQ_REGIST = 88;

	UmpHttpController httpcontroller;
	Context mContext;
	private ProgressDialog pd;
	/**
	 * Assigned only in loginDo, so it stays null until then; onKeyDown checks for null before
	 * releasing the device.
	 */
	private AtronConnecter connecter;
	boolean isUserCanceled = false;

	/**
	 * 登录请求
	 * 
	 * @param posId 终端号
	 */
	final void LoginRequest(String posId) {
		// Each call starts a new thread; the reply comes back through onRequestSuccess or
		// onRequestFailure.
		new LoginRequestThread(this,posId).start();
	}
	
	final void closeProgress() {
		// pd is nulled after cancel, so the repeated call in onRequestSuccess cancels only once.
		if (pd != null) {
			pd.cancel();
		}
		pd = null;
	}
	
	/**
	 * 设置布局控件
	 */
	private void initView() {
		username_edt = (EditText) findViewById(R.id.username_edt);
		username_edt.addTextChangedListener(GlobalUtil.getTextWatcher(11, this));
		// "latestUser" is written after a successful login: the typed name when remember is
		// checked, an empty string otherwise.
		username_edt.setText(SaveDataHelp.readData(mContext, "latestUser"));
		rememberCheckBox = (CheckBox) findViewById(R.id.checkbox);
		password_edt = (EditText) findViewById(R.id.password_edt);
		password_edt.addTextChangedListener(GlobalUtil.getTextWatcher(20, this));
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new LoginClickListener(this));
		registBtn = (Button) findViewById(R.id.regist);
		registBtn.setOnClickListener(new RegisterClickListener(this));
		findTxt = (TextView) findViewById(R.id.findpwd);
		findTxt.setOnClickListener(new FindPwdClickListener(this));
	}

	/**
	 * The progress dialog opens before the read starts. mContext is cast to Activity, so onCreate
	 * must have set it.
	 */
	final void loginDo() {
		showProgress("正在登录请稍候");
		connecter = AtronConnecter.getInstance();
		connecter.readTernimal((Activity) mContext, new TerminalCallback(
				this));
	}
	
	private void showProgress(String msg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(msg);
		// Unlike the loading screen this dialog can be cancelled, which runs LoginCancelListener.
		pd.setOnCancelListener(new LoginCancelListener(this));
		pd.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		httpcontroller = new UmpHttpController(this, this);
		mContext = this;
		// UserManager receives the application context rather than the activity.
		UserManager.getInstantce().makeUserManagerAlive(
				this.getApplicationContext());
		setContentView(R.layout.login);
		// Runs after mContext is assigned, because initView reads saved data through it.
		initView();

	}

	/**
	 * 点击回退键销毁处理过的东西
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears user info and releases the reader and any BLE controller before
			// finishing. Other keys get default handling.
			UserManager.getInstantce().clearUserInfo();
			if (connecter != null)
				connecter.releaseDevice();
			// 释放可能存在的蓝牙资源占用
			BLECommandController controller = BLECommandController.GetInstance(this,
					null);
			if (controller != null) {
				UmpLog.i("释放可能存在的蓝牙资源占用");
				controller.release();
            }
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 请求超时或失败
	@Override
	public void onRequestFailure(
			com.dallanex.upay.net.HttpManager.QueuedRequest request) {
		if(isFinishing())
			return;
		// Dismissed before the switch, so the progress closes for any request ID.
		closeProgress();
		switch (request.requestId) {
		case REQUEST_LOGIN:
			UserManager.getInstantce().setMerId(null);
			UserManager.getInstantce().setLogin(false);
			GlobalUtil.showToast(this, "网络异常，请重试");
			break;
		default:
			break;
		}

	}

	// 请求成功
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(
			com.dallanex.upay.net.HttpManager.QueuedRequest request) {
		if(isFinishing())
			return;
		closeProgress();
		switch (request.requestId) {
		case REQUEST_LOGIN:
			closeProgress();
			try {
				if ("0000".equals(HttpDataRecUtil.getRetCode(request.result.toString(),"retCode"))) {
					
					if (rememberCheckBox.isChecked()) {
						SaveDataHelp.saveData(mContext, "latestUser", username_edt.getText()
								.toString());
					} else {
						SaveDataHelp.saveData(mContext, "latestUser", "");

					}
					
					UserManager.getInstantce().setUserMobile(username_edt.getText().toString());
					GlobalUtil.hideSoftInputByWindow(UpayLoginActivity.this);
					// merId comes from the parsed reply map; a missing key gives null, which is
					// then stored as the merchant ID.
					Map<String,String> resultMap = HttpDataRecUtil.xmlDataToMap(request.result.toString());
					String merId = resultMap.get("merId");
					UserManager.getInstantce().setMerId(merId);
					UserManager.getInstantce().setLogin(true);

					Intent myIntent = new Intent(UpayLoginActivity.this, UpayActivity.class);
					// The next screen receives the function list and the scrollMesg field, both
					// parsed from the same reply.
					myIntent.putParcelableArrayListExtra("functions", HttpDataRecUtil.getData(request.result.toString()));
					myIntent.putExtra("scrollMesg", HttpDataRecUtil.getRetCode(request.result.toString(),"scrollMesg"));
					
					startActivity(myIntent);				
					finish();
				} else {
					UserManager.getInstantce().setMerId(null);
					UserManager.getInstantce().setLogin(false);
					// A null or empty retMsg falls back to a generic failure message.
					String errMsg = HttpDataRecUtil.getRetCode(request.result.toString(),"retMsg");
					if(errMsg == null || "".equals(errMsg))
						errMsg = "登录失败!";
					GlobalUtil.showToast(this, errMsg);
				}
			} catch (Exception e) {
				// A parse error anywhere in the block ends in one toast; UserManager keeps
				// whatever was set before the error.
				GlobalUtil.showToast(this, "服务器返回数据出错！");
			}
			break;
		default:
			break;
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first, so it handles one exit broadcast and then finishes the
            // activity.
            unregisterReceiver(this);
            finish();
        }
    };
	
	public void initReceiver(){
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.dallanex.login.exit");
        // Only senders holding com.dallanex.upay.sendexit can deliver the exit action.
        registerReceiver(receiver, intentFilter, "com.dallanex.upay.sendexit", null);
    }

	public final void alertDia(Context mcontext, String title, String message) {
		if (dialogInstance == null || !dialogInstance.isShowing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							// OK clears the stored user mobile.
							UserManager.getInstantce().setUserMobile(null);
						}
					});
			builder.create();
			// show() creates and displays the dialog; the returned instance is kept for the next
			// isShowing check.
			dialogInstance = builder.show();
		}

	}
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		UmpLog.i("onActivityResult被调用+" + resCode);
		// Any request code is treated alike. On RESULT_OK, data must carry "mediaId" and
		// "loginPwd", because toString() on a missing extra throws NullPointerException.
		if(RESULT_OK == resCode){
			isUserCanceled = false;
			String mobile = data.getStringExtra("mediaId")
					.toString();
			String pass = data.getStringExtra("loginPwd")
					.toString();
			username_edt.setText(mobile);
			password_edt.setText(pass);

			// The fields are set first because onRequestSuccess reads username_edt again when the
			// reply arrives.
			loginDo();
		}
	}
}
