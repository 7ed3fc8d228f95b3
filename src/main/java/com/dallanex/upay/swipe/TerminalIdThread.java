/*
 * Calls the connector's readTerminalId on a new thread started by setMacRequired, and the result
 * comes back through the owner's handler.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

 class TerminalIdThread extends Thread {
	final BluetoothDeviceConnector owner;

	TerminalIdThread(BluetoothDeviceConnector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		UmpLog.i("子线程获取蓝牙设备终端号");
		owner.readTerminalId();
	}
}
