package com.dallanex.upay;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.GlobalUtil;

class LoadingHandler extends Handler {

	final UpayLoadingActivity activity;

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.closeProgress();
			GlobalUtil.showToast(activity, "网络错误下载失败");
			if (activity.isApkModule) {
				activity.setLoadingResultBack(0);
			} else {
				activity.finish();
			}
			break;
		case 1:
			activity.closeProgress();
			GlobalUtil.showInstallActivity(activity.cachePath + "/temp.apk",
					activity);
			if (activity.isApkModule) {
				activity.setLoadingResultBack(-1);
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
