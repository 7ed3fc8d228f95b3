/*
 * Checks for a CSwiper reader, entered through setMacRequired. It posts -2 when no device is
 * present; otherwise it starts one KsnFetchThread to read the KSN. The checking flag blocks a
 * second fetch until that thread clears it. The reader field is static, so each new check replaces
 * the reader that KsnFetchThread uses.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;

import com.itron.cswiper4.CSwiper;
import com.dallanex.upay.util.UmpLog;

public class CSwiperDeviceCheck extends SwipeDeviceBase {
	boolean checking;
	static CSwiper cswiper;
	private CSwiperStateListener stateListener;

	public CSwiperDeviceCheck(DevicePresentListener devicePresentListener,
			Activity activity) {
		super(devicePresentListener, activity);
		this.checking = false;
		this.stateListener = new CSwiperStateListener(this);
		cswiper = CSwiper.GetInstance(activity, stateListener);
	}

	private void startKsnFetch() {
		if (!this.checking) {
			this.checking = true;
			new KsnFetchThread(this).start();
		}
	}

	public void release() {
		// Any exception from the teardown calls is caught and logged the same way as success.
		try {
			cswiper.unregisterServiceReceiver();
			cswiper.stopCSwiper();
			cswiper.deleteCSwiper();
			UmpLog.i("检查不带密码键盘释放资源完毕");
		} catch (Exception e) {
			UmpLog.i("检查不带密码键盘释放资源完毕");
		}
	}

	public void setMacRequired(boolean macRequired) {
		super.setMacRequired(macRequired);
		if (!cswiper.isDevicePresent()) {
			postResult(-2);
		} else {
			this.startKsnFetch();
		}
	}
}
