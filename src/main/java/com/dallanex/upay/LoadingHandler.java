/*
 * Handles the completion messages that the download task posts to the loading activity. Both
 * outcomes close the progress dialog first. Failure shows a network-error toast and ends with
 * RESULT_CANCELED. Success opens the installer for the downloaded file and ends with RESULT_OK. A
 * non-module activity just finishes in either case.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.util.GlobalUtil;

class LoadingHandler extends Handler {

	final UpayLoadingActivity activity;

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UmpConstants.FILE_DOWNLOAD_FAILED:
			activity.closeProgress();
			GlobalUtil.showToast(activity, "网络错误下载失败");
			if (activity.isApkModule) {
				activity.setLoadingResultBack(Activity.RESULT_CANCELED);
			} else {
				activity.finish();
			}
			break;
		case UmpConstants.FILE_DOWNLOAD_SUCCESSED:
			activity.closeProgress();
			// This path must match the one ApkDownloadClickListener gave to FileDownLoadManager,
			// or the installer is pointed at a different file.
			GlobalUtil.showInstallActivity(activity.cachePath + "/temp.apk",
					activity);
			if (activity.isApkModule) {
				activity.setLoadingResultBack(Activity.RESULT_OK);
			} else {
				activity.finish();
			}
			break;
		}
	}

	LoadingHandler(UpayLoadingActivity upayloadingactivity) {
		super();
		this.activity = upayloadingactivity;
	}

}
