/*
 * Dialog button handler that closes the password recovery screen by finishing UpayFindPWDActivity,
 * whichever button was pressed.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

class FindPwdDialogCloseListener implements
		android.content.DialogInterface.OnClickListener {

	final UpayFindPWDActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

	FindPwdDialogCloseListener(UpayFindPWDActivity upayfindpwdactivity) {
		this.activity = upayfindpwdactivity;
	}

}
