/*
 * Shows the owner's devices list by name. BluetoothSearchListener appends to that list and then
 * invalidates this adapter.
 */
package com.dallanex.upay.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.itron.android.bluetooth.DeviceInfo;

class DeviceListAdapter extends BaseAdapter {
	final CardReaderConnector owner;

	DeviceListAdapter(CardReaderConnector owner) {
		this.owner = owner;
	}

	public int getCount() {
		return owner.devices.size();
	}

	public Object getItem(int position) {
		return owner.devices.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows differ only by position, and the position is what
		// reaches connectDeviceAt.
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View itemView = View.inflate(owner.activity,
				android.R.layout.simple_list_item_1, null);
		TextView textView = (TextView) itemView
				.findViewById(android.R.id.text1);
		// As ARGB ints, -1 is opaque white and -16777216 is opaque black, so row colors ignore the
		// theme.
		textView.setBackgroundColor(-1);
		DeviceInfo deviceInfo = (DeviceInfo) owner.devices.get(position);
		textView.setText(deviceInfo.name);
		textView.setTextColor(-16777216);
		return itemView;
	}
}
