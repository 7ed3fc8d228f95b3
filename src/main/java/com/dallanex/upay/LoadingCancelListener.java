/*
 * Cancel handler for a loading-screen dialog. It cancels the dialog, then reports RESULT_CANCELED
 * through setLoadingResultBack when the activity runs as an APK module, or otherwise simply
 * finishes it.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnClickListener {

	final UpayLoadingActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		if (activity.isApkModule) {
			activity.setLoadingResultBack(Activity.RESULT_CANCELED);
		} else {
			activity.finish();
		}
	}

	LoadingCancelListener(UpayLoadingActivity upayloadingactivity) {
		this.activity = upayloadingactivity;
	}

}
