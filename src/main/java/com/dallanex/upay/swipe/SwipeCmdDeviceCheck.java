package com.dallanex.upay.swipe;

import android.app.Activity;

import com.dallanex.upay.util.UmpLog;

public class SwipeCmdDeviceCheck extends SwipeDeviceBase {
	SwipeCmd swipeCmd;
	// 已释放：初始化线程不再打开刷卡器
	boolean released = false;

	public SwipeCmdDeviceCheck(DevicePresentListener devicePresentListener,
			Activity activity) {
		super(devicePresentListener, activity);
	}

	public synchronized void release() {
		released = true;
		try {
			// Still null if the init thread has not run yet; it then sees released and opens nothing.
			if (swipeCmd != null) {
				swipeCmd.exitDevice();
				UmpLog.i("带密码键盘检测释放资源完毕");
			}
		} catch (Exception e) {
			UmpLog.e("带密码键盘检测释放资源出错可能还没有暂用资源");
			e.printStackTrace();
		}
	}

	// key handed to the reader's command controller on init
	byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Setup runs on a new thread, and the results come back through SwipeCmdCallback.
	 */
	public void setMacRequired(boolean macRequired) {
		super.setMacRequired(macRequired);
		new Thread(new SwipeCmdInitRunnable(this)).start();
	}
}
