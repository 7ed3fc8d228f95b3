/*
 * Checks the password reset form field by field and sends the reset request only when every check
 * passes. The first check that fails shows its own toast and stops there.
 */
package com.dallanex.upay;

import android.text.TextUtils;
import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class ResetPwdClickListener implements View.OnClickListener {

	final UpayFindPWDActivity activity;

	@Override
	public void onClick(View arg0) {
		GlobalUtil.hideSoftInput(activity);
		String pwd_new = activity.pwdEdit.getText().toString();
		String pwd_confirm = activity.confirmPwd.getText().toString();
		String msgcode = activity.verifyCodeEdt.getText().toString();
		
		// phoneNo is read from the activity field, not from an edit box on this screen, so it must
		// already hold the number.
		if (TextUtils.isEmpty(activity.phoneNo) || activity.phoneNo.length() != 11) {
			GlobalUtil.showToast(activity, "请输入正确的手机号");
		} else if (TextUtils.isEmpty(pwd_new) || !GlobalUtil.IsPassword(pwd_new)) {
			GlobalUtil.showToast(activity, "请输入正确的密码");
		} else if (!pwd_new.equals(pwd_confirm)) {
			GlobalUtil.showToast(activity, "两次密码不相同");
		} else if (!GlobalUtil.isNumber(msgcode) || TextUtils.isEmpty(msgcode) || msgcode.length()!=4) {
			GlobalUtil.showToast(activity, "请输入正确的短信校验码");
		} else {
			activity.httpcontroller.showProgress("正在提交信息，请稍后", true);
			activity.Req_RePwd();
		}// end of else
	}

	ResetPwdClickListener(UpayFindPWDActivity upayactivity) {
		this.activity = upayactivity;
	}

}
