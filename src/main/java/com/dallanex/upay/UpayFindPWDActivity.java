/*
 * Drives a two-step password reset against the HTTP back end. First the entered phone number is
 * checked with request 404007, and on retCode "0000" the container swaps to the password layout.
 * There an SMS code is requested with 404010, which returns the tradeNo, and the reset is sent
 * with 404009 along with that tradeNo. All replies come back through the NetListener callbacks,
 * keyed by request id. The back key returns from the password step to the phone step before it
 * leaves the screen.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.TimeCountDown;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

public class UpayFindPWDActivity extends Activity implements NetListener
{
    Button msgBtn;

    EditText phoneEdt;

    EditText verifyCodeEdt;

    EditText pwdEdit;

    EditText confirmPwd;

    UmpHttpController httpcontroller;
    private TextView titleText;

    private View phoneNoView, pwdview;

    private View tempView;

    private Button nextBtn;

    private LinearLayout container;

    private View footer;

    private Button confirm;

    private String tradeNo;

    String phoneNo;
    
	private static final int REQUEST_CHECK_PHONENO = 801;

	private static final int REQUEST_FINDBACK = 802;

	private static final int REQUEST_SENDMSG = 803;
	
	private static final String TAG = "UpayFindPWDActivity";

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(QueuedRequest qr)
    {
    	// Replies that arrive after the activity started finishing are ignored, so no dialog is
    	// shown on a closing window.
    	if(isFinishing()){
    		return;
    	}
        httpcontroller.closeWaiteDialog();
        UmpLog.i(TAG, (String)qr.result);
        // Every reply is XML turned into a map. A retCode of "0000" means success, and otherwise
        // retMsg is shown to the user.
        Map map = HttpDataRecUtil.xmlDataToMap((String)qr.result);
        switch (qr.requestId)
        {
        	case REQUEST_SENDMSG:
        		if ("0000".equals(map.get("retCode"))) {
            		TimeCountDown.getInstance().startCountTime();
        			// Kept for Req_RePwd, which must send the tradeNo returned by this SMS
        			// request.
        			tradeNo=(String) map.get("tradeNo");
        			// With an 11-digit number, substring(7) gives the last four digits; for
        			// 13812345678 the dialog shows 5678.
        			GlobalUtil.alertDia(this, "提示", "短信验证码已下发至"+phoneNo.substring(7)+"，请注意查收");
        		}else
        		{
        			GlobalUtil.alertDia(this, "提示",(String)map.get("retMsg"));
        		}
        		break;
        	case REQUEST_FINDBACK:	
        		if("0000".equals(map.get("retCode")))
                {
                    GlobalUtil.alertDia(this, "提示", "重置密码成功", new FindPwdDialogCloseListener(this));
                }else
                {
                    GlobalUtil.alertDia(this, "提示", (String)map.get("retMsg"));
                }
        		break;
        	case REQUEST_CHECK_PHONENO:
        		if ("0000".equals(map.get("retCode"))) {
        			// The number is taken from the edit text only after the server accepts it, and
        			// the later SMS and reset requests use this stored value.
        			phoneNo=phoneEdt.getText().toString();
                    titleText.setText("新密码");
                    // Remembering the phone view lets onKeyDown put it back, and a non-null
                    // tempView marks that the password step is showing.
                    tempView = phoneNoView;
                    container.removeAllViews();
                    pwdview = LayoutInflater.from(this).inflate(R.layout.inputpwdlayout, null);
                    container.addView(pwdview);
                    // Runs after addView because initInPutPwdView finds msgBtn through the
                    // activity's view tree, which holds it only once pwdview is attached.
                    initInPutPwdView();
                    footer.setVisibility(View.VISIBLE);
        		}else
        		{
        			GlobalUtil.alertDia(this, "提示",(String)map.get("retMsg"));
        		}
        		break;
        }
    }

    @Override
    public void onRequestFailure(QueuedRequest qr)
    {
    	if(isFinishing()){
    		return;
    	}
        httpcontroller.closeWaiteDialog();
        GlobalUtil.alertDia(this, "提示", "网络超时请重试");
    }

    final void Req_CheckPhoneNo()
    {
        String callparams[][] =
        { { "mobileId", phoneEdt.getText().toString() } };
        ArrayList plist = HttpDataReqUtil.getReqPairs("404007", callparams);
        httpcontroller.httpRequest(REQUEST_CHECK_PHONENO, plist);
    }

    final void Req_Msg()
    {
        String callparams[][] =
        { { "mobileId", phoneNo }, { "busiType", "4" } };
        ArrayList plist = HttpDataReqUtil.getReqPairs("404010", callparams);
        httpcontroller.httpRequest(REQUEST_SENDMSG, plist);
    }

    /**
     * Sends the confirm-password field as loginPwd, together with the phone number, the code and
     * the tradeNo stored from the SMS reply.
     */
    final void Req_RePwd()
    {
        String callparams[][] =
        { { "mobileId", phoneNo }, { "busiType", "4" }, { "verifyCode", verifyCodeEdt.getText().toString() },
                { "loginPwd", confirmPwd.getText().toString() }, { "tradeNo", tradeNo } };
        ArrayList plist = HttpDataReqUtil.getReqPairs("404009", callparams);
        httpcontroller.httpRequest(REQUEST_FINDBACK, plist);
    }

    private void init()
    {
        httpcontroller = new UmpHttpController(this, this);

        container = (LinearLayout) findViewById(R.id.container);
        titleText = (TextView) findViewById(R.id.titleText);
        footer = findViewById(R.id.footer);

        phoneNoView = findViewById(R.id.phone_layout);
        phoneEdt = (EditText) findViewById(R.id.phoneno_edt);
        phoneEdt.addTextChangedListener(GlobalUtil.getTextWatcher(11, this));
        nextBtn = (Button) findViewById(R.id.nextstep);

        nextBtn.setOnClickListener(new FindPwdSubmitClickListener(this));

    }

    
    private void initInPutPwdView()
    {
        pwdEdit = (EditText) pwdview.findViewById(R.id.password_edt);
        pwdEdit.addTextChangedListener(GlobalUtil.getTextWatcher(20, this));
        confirmPwd = (EditText) pwdview.findViewById(R.id.confirmpwd_edt);
        confirmPwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, this));
        verifyCodeEdt = (EditText) pwdview.findViewById(R.id.verify_edt);
        verifyCodeEdt.addTextChangedListener(GlobalUtil.getTextWatcher(4, this));
        // Reports TYPE_CLASS_NUMBER so the input method offers digits; every key callback returns
        // false, so this listener handles no key events itself.
        verifyCodeEdt.setKeyListener(new KeyListener() {
            
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
            
            @Override
            public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }
            
            @Override
            public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                return false;
            }
            
            @Override
            public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }
            
            @Override
            public void clearMetaKeyState(View view, Editable content, int states) {
            }
        });
        msgBtn = (Button) findViewById(R.id.msgBtn);
        // Registers the button with the shared TimeCountDown, which onRequestSuccess starts after
        // a successful SMS request.
        TimeCountDown.getInstance().addTimeButton(msgBtn);
        msgBtn.setOnClickListener(new ResendMsgClickListener(this));
        
        
        confirm = (Button) pwdview.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new ResetPwdClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpwdlayout);
        init();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (tempView != null)
            {
                container.removeAllViews();
                container.addView(tempView);
                titleText.setText("找回密码");
                tempView = null;
                footer.setVisibility(View.GONE);
                // Returns without calling super, so this back press only goes back a step and does
                // not close the activity.
                return false;
            } else
            {
            	// Stops the shared countdown before leaving, since TimeCountDown is a singleton
            	// that stays alive after this activity.
            	TimeCountDown.getInstance().stopCountTime();
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
