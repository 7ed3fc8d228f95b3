/*
 * Computes a MAC synchronously on the running thread. It stores a fresh trace number on the
 * activity, builds the MAC input from location, trace number and terminal id, and passes the MAC
 * to onGetMacDo, or null when it is empty.
 */
package com.dallanex.upay;

import android.text.TextUtils;

import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

class MacCalcRunnable implements Runnable {

	/**
	 * 计算mac
	 */
	MacCalcRunnable(PosSwipeDevice dev) {
		owner = dev;
	}

	final PosSwipeDevice owner;

	@Override
	public void run() {
		// With no controller, only a log line is written and onGetMacDo is never called.
		if (null != owner.posManage) {
			owner.activity.traceNo = GlobalUtil.getPostRpid();
			String macString = SwipeCmd.getMacString("", owner.activity.location,
					owner.activity.traceNo, owner.activity.terlId, "");
			String mac = owner.calculateMac(macString);
			if (!TextUtils.isEmpty(mac)) {
				owner.activity.onGetMacDo(mac);
			} else {
				owner.activity.onGetMacDo(null);
			}
		} else {
			UmpLog.i("绑定设备之前计算mac时，发现支付通的控制器对象为空！");
		}
	}
}
