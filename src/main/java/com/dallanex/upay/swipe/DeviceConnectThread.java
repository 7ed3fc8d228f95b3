/*
 * Opens the BLE device on its own thread and then posts one message to the handler: what 0 with
 * the MAC as obj when openDevice returns 0, otherwise what 1 with a null obj.
 */
package com.dallanex.upay.swipe;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.UmpLog;

class DeviceConnectThread extends Thread {
	
	final String macAddress;
	final Handler handler;
	final BleSwipeDevice owner;

    DeviceConnectThread(BleSwipeDevice owner,String address, Handler handler) {
		super();
		this.owner=owner;
		this.macAddress = address;
		this.handler = handler;
	}

	@Override
	public void run() {
		int result = owner.commandController.openDevice(macAddress);
		UmpLog.i("dd打开完成 " + result);
		Message msg = Message.obtain();
		if (result == 0) {
			msg.what = 0;
			msg.obj = macAddress;
		} else {
			UmpLog.i("蓝牙建立连接失败，直接提示连接异常");
			msg.what = 1;
			msg.obj = null;
		}
		handler.sendMessage(msg);
	}
}
