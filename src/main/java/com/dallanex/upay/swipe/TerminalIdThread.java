package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

 /**
  * Keeps the reader call off the thread that called setMacRequired.
  */
 class TerminalIdThread extends Thread {
	final BluetoothDeviceConnector this0;

	TerminalIdThread(BluetoothDeviceConnector paramBluetoothDeviceConnector) {
		this0 = paramBluetoothDeviceConnector;
	}

	@Override
	public void run() {
		UmpLog.i("子线程获取蓝牙设备终端号");
		this0.readTerminalId();
	}
}
