/*
 * Ends the loading screen in the same way as LoadingCancelListener. The difference is that the
 * dialog is dismissed instead of cancelled, so any cancel listener on it does not fire.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnClickListener {

	final UpayLoadingActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		if (activity.isApkModule) {
			activity.setLoadingResultBack(Activity.RESULT_CANCELED);
		} else {
			activity.finish();
		}
	}

	LoadingDismissListener(UpayLoadingActivity upayloadingactivity) {
		this.activity = upayloadingactivity;
	}

}
