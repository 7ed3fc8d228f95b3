/*
 * Registration screen driven by two requests through UmpHttpController, which reports back through
 * onRequestSuccess or onRequestFailure with the request id. The SMS button (SendSmsClickListener)
 * leads to Req_Msg. A successful reply stores tradeNo and starts the shared countdown. The submit
 * button (RegisterSubmitListener) leads to Req_Regist, which sends nothing until tradeNo is set.
 * The back key first closes the agreement text if it is showing; otherwise it stops the countdown
 * and finishes.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

/**
 * 注册页面：手机号、短信校验码（404010，同找回密码，busiType为1）、登录密码、姓名、身份证号、同意用户协议，
 * 提交注册（404006）。成功后把手机号和密码（mediaId、loginPwd）带回登录页，由登录页直接登录。
 */
public class UpayRegistActivity extends Activity implements NetListener
{
    EditText phoneEdt;

    EditText pwd;

    EditText confirmPwd;

    EditText verifyEdt;

    EditText usrEdt;

    EditText idtEdt;

    Button smsBtn;

    CheckBox agreeCheckBox;

    /**
     * 提交时从输入框取得的短信校验码
     */
    String verifyCode;

    /**
     * Created in init; both callbacks use it to close the waiting dialog before showing any
     * result.
     */
    UmpHttpController httpcontroller;

    View footer, body, protocol_content;

    TextView title_text;

    private Button registBtn;

    /**
     * 短信下发返回的流水号，注册时回传
     */
    private String tradeNo;

    /**
     * Captured when the SMS is requested and used only in the confirmation message; the
     * registration request reads the phone field again.
     */
    private String phoneNo;

	/**
	 * The request ids let onRequestSuccess tell the two replies apart.
	 */
	private static final int REQUEST_SENDMSG = 901;

	private static final int REQUEST_REGIST = 902;

	/**
	 * 短信校验码的业务类型：注册（找回密码为4）
	 */
	private static final String BUSITYPE_REGIST = "1";

	private static final String TAG = "UpayRegistActivity";

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(QueuedRequest qr)
    {
    	// Replies that arrive after the screen started closing are ignored, so no dialog is shown
    	// on a finishing activity.
    	if(isFinishing()){
    		return;
    	}
        httpcontroller.closeWaiteDialog();
        UmpLog.i(TAG, (String)qr.result);
        // The XML reply becomes a map; retCode "0000" means success for both requests.
        Map map = HttpDataRecUtil.xmlDataToMap((String)qr.result);
        switch (qr.requestId)
        {
        	case REQUEST_SENDMSG:
        		if ("0000".equals(map.get("retCode"))) {
            		// The countdown starts only after the server has accepted the SMS request.
            		TimeCountDown.getInstance().startCountTime();
        			// 注册时回传下发短信的流水号
        			tradeNo=(String) map.get("tradeNo");
        			// For an 11-digit number, substring(7) is the last four digits: "12345678901"
        			// gives "8901".
        			GlobalUtil.alertDia(this, "提示", "短信验证码已下发至"+phoneNo.substring(7)+"，请注意查收");
        		}else
        		{
        			GlobalUtil.alertDia(this, "提示",(String)map.get("retMsg"), new RegistDismissListener(this));
        		}
        		break;
        	case REQUEST_REGIST:
        		if("0000".equals(map.get("retCode")))
                {
        			// The countdown is stopped once registration has succeeded.
        			TimeCountDown.getInstance().stopCountTime();
                    GlobalUtil.alertDia(this, "提示", "注册成功", new RegistSuccessListener(this));
                }else
                {
                    GlobalUtil.alertDia(this, "提示", (String)map.get("retMsg"), new RegistDismissListener(this));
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
        // Both requests get the same timeout message.
        GlobalUtil.alertDia(this, "提示", "网络超时请重试", new RegistDismissListener(this));
    }

    /**
     * 下发短信校验码，进度框由SendSmsClickListener打开
     */
    final void Req_Msg()
    {
        // The phone number is taken at request time, so editing the field afterwards does not
        // change the message shown on success.
        phoneNo = phoneEdt.getText().toString();
        String callparams[][] =
        { { "mobileId", phoneNo }, { "busiType", BUSITYPE_REGIST } };
        // Code 404010 with busiType "1"; the reply is handled under REQUEST_SENDMSG.
        ArrayList plist = HttpDataReqUtil.getReqPairs("404010", callparams);
        httpcontroller.httpRequest(REQUEST_SENDMSG, plist);
    }

    /**
     * 提交注册，RegisterSubmitListener已校验全部输入
     */
    final void Req_Regist()
    {
        // tradeNo is set only by a successful SMS reply. The check runs before showProgress, so a
        // refused submit leaves no dialog open.
        if (TextUtils.isEmpty(tradeNo))
        {
            GlobalUtil.showToast(this, "请先获取短信校验码");
            return;
        }
        httpcontroller.showProgress("正在提交注册信息，请稍后", true);
        // The registration request sends tradeNo together with the typed code, the password and
        // the identity fields.
        String callparams[][] =
        { { "mobileId", phoneEdt.getText().toString() }, { "busiType", BUSITYPE_REGIST },
                { "verifyCode", verifyCode }, { "loginPwd", pwd.getText().toString() },
                { "tradeNo", tradeNo }, { "userName", usrEdt.getText().toString() },
                { "idCardNo", idtEdt.getText().toString() } };
        ArrayList plist = HttpDataReqUtil.getReqPairs("404006", callparams);
        httpcontroller.httpRequest(REQUEST_REGIST, plist);
    }

    private void init()
    {
        // This activity is the controller's listener, so replies come back to the two callbacks
        // above.
        httpcontroller = new UmpHttpController(this, this);

        title_text = (TextView) findViewById(R.id.title_text);
        body = findViewById(R.id.body);
        footer = findViewById(R.id.footer);
        protocol_content = findViewById(R.id.protocol_content);

        phoneEdt = (EditText) findViewById(R.id.phone_edt);
        // Each input gets its own watcher from GlobalUtil.getTextWatcher with a per-field number
        // (11, 4, 20, 20, 10, 18).
        phoneEdt.addTextChangedListener(GlobalUtil.getTextWatcher(11, this));
        verifyEdt = (EditText) findViewById(R.id.verify_edt);
        verifyEdt.addTextChangedListener(GlobalUtil.getTextWatcher(4, this));
        pwd = (EditText) findViewById(R.id.password_edt);
        pwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, this));
        confirmPwd = (EditText) findViewById(R.id.confirmpwd_edt);
        confirmPwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, this));
        usrEdt = (EditText) findViewById(R.id.name_edt);
        usrEdt.addTextChangedListener(GlobalUtil.getTextWatcher(10, this));
        idtEdt = (EditText) findViewById(R.id.idcard_edt);
        idtEdt.addTextChangedListener(GlobalUtil.getTextWatcher(18, this));

        smsBtn = (Button) findViewById(R.id.sms_btn);
        // TimeCountDown is a single shared instance, so it is stopped when leaving the screen.
        TimeCountDown.getInstance().addTimeButton(smsBtn);
        smsBtn.setOnClickListener(new SendSmsClickListener(this));

        agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
        // 协议名称可点击，点击后在本页显示协议内容
        TextView protocolTv = (TextView) findViewById(R.id.protocol_tv);
        String agreeText = "我已阅读并同意《星辰支付用户服务协议》";
        SpannableString span = new SpannableString(agreeText);
        // The span runs from the first "《", at index 7, to the end, so only the bracketed title is
        // clickable.
        span.setSpan(new ProtocolSpan(this), agreeText.indexOf("《"), agreeText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.setText(span);
        // Without LinkMovementMethod the span would receive no clicks.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());

        registBtn = (Button) findViewById(R.id.regist_btn);
        registBtn.setOnClickListener(new RegisterSubmitListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 正在看协议时返回注册表单
            if (protocol_content.getVisibility() == View.VISIBLE)
            {
                // Restores the views that are hidden while the agreement is shown, and resets the
                // title.
                protocol_content.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                title_text.setText("注册");
                return true;
            } else
            {
            	TimeCountDown.getInstance().stopCountTime();
                finish();
                return true;
            }
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
