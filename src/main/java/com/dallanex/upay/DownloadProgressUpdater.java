/*
 * Forwards download percentages from the download task to the progress dialog on the loading
 * activity.
 */
package com.dallanex.upay;

import com.dallanex.upay.net.IUpdatePercent;

class DownloadProgressUpdater implements IUpdatePercent {

	final ApkDownloadClickListener task;

	@Override
	public void updatePercent(Integer percent) {
		// pd is read on every call, so progress goes to whichever dialog was assigned last.
		task.activity.pd.setProgress(percent);
	}

	DownloadProgressUpdater(ApkDownloadClickListener apkdownloadclicklistener) {
		this.task = apkdownloadclicklistener;
	}

}
