/*
 * Holds a bind request's trace number, POS id, location and MAC so that run() can build a
 * UmpBindDevice on the controller's activity and pass it with those fields to sendBindRequest.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.bindmerchant.UmpBindDevice;

class BindDeviceRunnable implements Runnable {

	final DeviceKeyUpdater controller;
	final String traceNo;
	final String posId;
	final String posLocation;
	final String mac;
	
    BindDeviceRunnable(DeviceKeyUpdater keyUpdater,
            String traceNo, String posId, String posLocation, String mac) {
		this.controller=keyUpdater;
		this.traceNo=traceNo;
		this.posId=posId;
		this.posLocation = posLocation;
		this.mac = mac;
	}

	@Override
	public void run() {
		final UmpBindDevice umpBindDevice = new UmpBindDevice(controller.activity);
		controller.sendBindRequest(traceNo, posId, posLocation,mac, umpBindDevice);
	}
}
