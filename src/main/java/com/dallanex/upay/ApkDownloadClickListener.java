/*
 * Starts the update download when the dialog button is pressed: a non-cancelable progress dialog
 * is shown, then FileDownLoadManager writes the file to temp.apk under the activity's cache path,
 * reports progress through DownloadProgressUpdater and posts the outcome to the activity's
 * handler.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

import com.dallanex.upay.data.InitializeReceive;
import com.dallanex.upay.net.FileDownLoadManager;
import com.dallanex.upay.util.GlobalUtil;

class ApkDownloadClickListener implements DialogInterface.OnClickListener {

	final UpayLoadingActivity activity;
	final InitializeReceive receive;

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The dialog is stored on the activity so that DownloadProgressUpdater and the handler
		// reach this same instance.
		activity.pd = GlobalUtil.showProgress(activity, "正在下载...", false);
		FileDownLoadManager task = new FileDownLoadManager(activity,
				activity.cachePath + "/temp.apk",
				new DownloadProgressUpdater(this), activity.handler);
		String url = receive.getDownloadUrl();
		task.execute(url);
	}

	ApkDownloadClickListener(UpayLoadingActivity upayloadingactivity,
			InitializeReceive initialize) {
		this.activity = upayloadingactivity;
		this.receive = initialize;
	}

}
