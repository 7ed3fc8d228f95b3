package com.dallanex.upay;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnClickListener {

	final UpayLoadingActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		if (activity.isApkModule) {
			activity.setLoadingResultBack(0);
		} else {
			activity.finish();
		}
	}

	LoadingCancelListener(UpayLoadingActivity upayloadingactivity) {
		this.activity = upayloadingactivity;
	}

}
