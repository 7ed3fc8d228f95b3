/*
 * Resend button for the SMS code: relabels the button, hides the keyboard, shows a progress
 * dialog, then asks the activity to request a new message.
 */
package com.dallanex.upay;

import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class ResendMsgClickListener implements View.OnClickListener {

	final UpayFindPWDActivity activity;

	@Override
	public void onClick(View arg0) {
		activity.msgBtn.setText("重新获取");
		GlobalUtil.hideSoftInput(activity);
		activity.httpcontroller.showProgress("正在提交信息，请稍后", true);
		activity.Req_Msg();
	}

	ResendMsgClickListener(UpayFindPWDActivity upayactivity) {
		this.activity = upayactivity;
	}

}
