package com.dallanex.upay.swipe;

import com.dallanex.upay.bindmerchant.UmpBindDevice;

/**
 * Starts a bind request for one device; all request values are fixed when the runnable is built.
 */
class BindDeviceRunnable implements Runnable {

	final DeviceKeyUpdater controller;
	final String posId;
	final String traceNo;
	final String posLocation;
	final String mac;
	
    BindDeviceRunnable(DeviceKeyUpdater mykeyUpdate,
            String myposId, String mytraceNo, String myposLocation, String mymac) {
		this.controller=mykeyUpdate;
		posId=myposId;
		traceNo=mytraceNo;
		posLocation = myposLocation;
		mac = mymac;
	}

	@Override
	public void run() {
		// Each run builds a new UmpBindDevice on the controller's activity, so no dialog state
		// carries over between runs.
		final UmpBindDevice umpBindDevice = new UmpBindDevice(controller.activity);
		controller.sendBindRequest(posId, traceNo, posLocation,mac, umpBindDevice);
	}
}
