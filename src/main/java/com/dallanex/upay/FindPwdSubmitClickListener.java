/*
 * Checks the phone number on the password recovery screen before the activity sends it to the
 * server.
 */
package com.dallanex.upay;

import android.text.TextUtils;
import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class FindPwdSubmitClickListener implements View.OnClickListener {

	final UpayFindPWDActivity activity;

	@Override
	public void onClick(View arg0) {
		GlobalUtil.hideSoftInput(activity);
		String phone = activity.phoneEdt.getText().toString();
		// Only the length is checked, so any non-empty 11-character entry passes. An entry of 10
		// or 12 characters only shows a toast.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			GlobalUtil.showToast(activity, "请输入正确的手机号");
		} else {
			// The progress dialog is shown before the request starts.
			activity.httpcontroller.showProgress("正在提交信息，请稍后.", true);
			activity.Req_CheckPhoneNo();
		}// end of else
	}

	FindPwdSubmitClickListener(UpayFindPWDActivity upayactivity) {
		this.activity = upayactivity;
	}

}
