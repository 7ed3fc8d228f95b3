/*
 * Receives Bluetooth discovery callbacks. Each found device that is new and supported is appended
 * to the owner's shared devices list, and the adapter is told to redraw. When discovery ends, the
 * progress bar hides and the title asks for a reader.
 */
package com.dallanex.upay.swipe;

import android.view.View;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.dallanex.upay.util.UmpLog;

class BluetoothSearchListener implements DeviceSearchListener {
	final CardReaderConnector owner;

	BluetoothSearchListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public void discoverComplete() {
		owner.progressBar.setVisibility(View.INVISIBLE);
		owner.titleView.setText("请选择蓝牙刷卡器");
	}

	public void discoverOneDevice(DeviceInfo deviceInfo) {
		UmpLog.i("搜索到蓝牙设备:" + deviceInfo.name + ":"
				+ deviceInfo.identifier);
		if (!owner.containsDevice(deviceInfo)
				&& owner.isSupportedDevice(deviceInfo)) {
			owner.devices.add(deviceInfo);
			// The adapter can still be null before the list is built; the device is kept either
			// way.
			if (owner.listAdapter != null)
				owner.listAdapter.notifyDataSetInvalidated();
		}
	}
}
