/*
 * Runs off the UI thread, checking every 100 ms until the default Bluetooth adapter is enabled,
 * and then starts the owner's automatic scan.
 */
package com.dallanex.upay.swipe;

import android.bluetooth.BluetoothAdapter;

import com.dallanex.upay.util.UmpLog;

class BluetoothWaitRunnable implements Runnable {
	final CardReaderConnector owner;

	BluetoothWaitRunnable(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void run() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			while (!bluetoothAdapter.isEnabled())
				try {
					UmpLog.i("等待蓝牙可用");
					// Once owner.isSearching is true the thread ends without scanning. An
					// interrupt is only printed, and polling goes on.
					if (owner.isSearching) {
						UmpLog.i("不用再等待了并结束子线程");
						return;
					}
					Thread.currentThread();
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			owner.startAutoScan();
			return;
		}
		// Reached only when the device has no Bluetooth adapter, so no scan starts.
		UmpLog.e("设备蓝牙不能用");
	}
}
