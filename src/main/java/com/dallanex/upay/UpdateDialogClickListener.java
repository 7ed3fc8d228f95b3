/*
 * Handles the button on the update dialog. An update flag of "1" is treated as a forced update, so
 * pressing it ends the loading screen: RESULT_CANCELED in module mode, finish otherwise. Any other
 * flag, including null, dismisses the dialog and goes on to the login page.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.DialogInterface;

import com.dallanex.upay.data.InitializeReceive;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {

	final UpayLoadingActivity activity;
	final InitializeReceive receive;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String type = receive.getUpdateFlag();
		if (type != null && type.equals("1")) {// 如果是强制更新
			dialog.dismiss();
			if (activity.isApkModule) {
				activity.setLoadingResultBack(Activity.RESULT_CANCELED);
			} else {
				activity.finish();
			}
		} else {// 若不是强制更新
			dialog.dismiss();
			activity.startLoginPage();// 直接进入登录页面
		}
	}

	UpdateDialogClickListener(UpayLoadingActivity upayloadingactivity,
			InitializeReceive initialize) {
		this.activity = upayloadingactivity;
		this.receive = initialize;
	}

}
