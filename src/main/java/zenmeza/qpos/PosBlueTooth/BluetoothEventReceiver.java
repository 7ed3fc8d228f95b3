/*
 * Turns Android Bluetooth broadcasts into events on the owning POSBluetooth through setEvent(). A
 * local name change forwards the new name, and a found device is wrapped in a DeviceBean with its
 * signal strength. Adapter power, discovery and bonding changes each become one numeric POSStatus
 * code, and unknown power or bond states share one fallback code. It only receives the actions
 * that POSBluetooth.setListener() registers it for.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenmeza.qpos.Controller.POS;

/**
 * 处理蓝牙相关事件。
 */
class BluetoothEventReceiver extends BroadcastReceiver
{
	final POSBluetooth owner;

	BluetoothEventReceiver(POSBluetooth bluetooth)
	{
		this.owner = bluetooth;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action))
		{
			String name = intent
					.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
			this.owner.setEvent(POS.LocalBTNameChanged, name);
		}
		else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
		{
			// Each adapter power state maps to its own status code. setListener(), OpenBT() and
			// CloseBT() reuse the codes for STATE_ON and STATE_OFF when no broadcast will arrive.
			switch (intent.getExtras().getInt(
					BluetoothAdapter.EXTRA_STATE))
			{

			case BluetoothAdapter.STATE_OFF:
			{
				this.owner.setEvent(POS.POSStatus, 7939);
				break;
			}
			case BluetoothAdapter.STATE_ON:
			{
				this.owner.setEvent(POS.POSStatus, 7937);
				break;
			}
			case BluetoothAdapter.STATE_TURNING_OFF:
			{
				this.owner.setEvent(POS.POSStatus, 7938);
				break;
			}
			case BluetoothAdapter.STATE_TURNING_ON:
			{
				this.owner.setEvent(POS.POSStatus, 7936);
				break;
			}
			default:
			{
				this.owner.setEvent(POS.POSStatus, 7682);
				break;
			}
			}

		}
		else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
		{
			this.owner.setEvent(POS.POSStatus, 7940);
		}
		else if (BluetoothDevice.ACTION_FOUND.equals(action))
		{
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// RSSI is read as a short from the extras, and a missing value reads as 0; the bond
			// state is the device's current one at the time of the scan.
			DeviceBean nearDevice = new DeviceBean(device.getName(),
					device.getAddress(), device.getBondState(), intent
							.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
			this.owner.setEvent(POS.RemoteBTDevice, nearDevice);
		}
		else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
		{
			this.owner.setEvent(POS.POSStatus, 7941);
		}
		else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
		{
			// Bonding progress maps the same way, so a listener can follow pairing from bonding to
			// bonded or back to none.
			switch (intent.getExtras().getInt(
					BluetoothDevice.EXTRA_BOND_STATE))
			{
			case BluetoothDevice.BOND_BONDING:
			{
				this.owner.setEvent(POS.POSStatus, 7943);
				break;
			}
			case BluetoothDevice.BOND_BONDED:
			{
				this.owner.setEvent(POS.POSStatus, 7944);
				break;
			}
			case BluetoothDevice.BOND_NONE:
			{
				this.owner.setEvent(POS.POSStatus, 7942);
				break;
			}
			default:
			{
				this.owner.setEvent(POS.POSStatus, 7682);
				break;
			}

			}
		}

	}
}
