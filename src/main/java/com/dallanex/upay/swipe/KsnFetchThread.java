/*
 * Reads the KSN from the shared CSwiper off the UI thread. An empty formatted KSN posts -1;
 * otherwise it finishes with result 2 and the KSN. checking is then cleared so a later fetch can
 * start.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.GlobalUtil;

class KsnFetchThread extends Thread {
	final CSwiperDeviceCheck owner;

	KsnFetchThread(CSwiperDeviceCheck owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.checking) {
			String ksn = GlobalUtil.formateKsn(CSwiperDeviceCheck.cswiper.getKSN());
			if (TextUtils.isEmpty(ksn)) {
				this.owner.postResult(-1);
			} else {
				this.owner.finishWithResult(2, ksn, null);
			}
		}
		this.owner.checking = false;
	}
}
