/*
 * Runs device checks, remembers the last device that worked and hands one result to its listener.
 * Bluetooth goes to BluetoothDeviceConnector. Otherwise the saved key_lastdevice value picks the
 * first check, and the round listeners try the other check if it fails.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;

import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

public class SwipeDeviceSelector extends SwipeDeviceBase {



	public SwipeDeviceSelector(
			DevicePresentListener listener,
			Activity activity) {
		super(listener, activity);
	}



	String detectedTerminalId;
	SwipeDeviceBase activeRound;
	boolean exiting = false;

	/**
	 * Codes 1, 2 and 3 are saved as the last device and finished. Any other code goes to
	 * deviceHelper.handleConnectFailure without posting a result here.
	 */
	final void onDeviceConnected(int resultCode, String terminalId,
			BindRequestData bindData) {
		switch (resultCode) {
		case 1:
		case 2:// CSwipe
		case 3:// 蓝牙
		{
				this.connected = true;
				SaveDataHelp.saveData(this.activity,
						"key_lastdevice", String.valueOf(resultCode));
				finishWithResult(resultCode, terminalId, bindData);
			}
			break;
		default:
			UmpLog.i("连接错误统一处理，外界不应该在弹窗提示错误处理");
			if (deviceHelper!=null) {
				deviceHelper.handleConnectFailure(null);
			}
			
			break;
		}
	}

	private void startWithCSwiperCheck(boolean requestMac) {
		this.connected = false;
		CSwiperDeviceCheck cSwiperDeviceCheck = new CSwiperDeviceCheck(
				new FirstRoundListener(this, requestMac), this.activity);
		this.activeRound = cSwiperDeviceCheck;
		cSwiperDeviceCheck.setMacRequired(requestMac);
	}

	private void startWithSwipeCmdCheck(boolean requestMac) {
		this.connected = false;
		SwipeCmdDeviceCheck swipeCmdDeviceCheck = new SwipeCmdDeviceCheck(
				new SecondRoundListener(this, requestMac), this.activity);
		this.activeRound = swipeCmdDeviceCheck;
		this.activeRound.setMacRequired(requestMac);

	}

	@Override
	public void release() {
		// Set first so round listeners that run later start no new check; DeviceHandler also calls
		// this before delivering a result.
		exiting = true;
		if (this.activeRound!=null) {
			UmpLog.i("开始释放当前设备占用资源");
			this.activeRound.release();
		}else {
			UmpLog.i("释放当前设备占用资源失败，可能未暂用");
		}
	
	}
    
	@Override
	protected void connectBluetooth(boolean macRequired) {
		BluetoothDeviceConnector connector = new BluetoothDeviceConnector(
				new BluetoothResultListener(this), this.activity,this.deviceHelper.getDeviceType());
		connector.setMacRequired(macRequired);
	}


	@Override
	protected void connectByLastDevice(boolean macRequired) {
		String lastDevice = SaveDataHelp.readData(this.activity,
				"key_lastdevice");
		int lastDeviceType = -1;
		try {
			// A saved "2" gives 2 and the CSwiper check first. An unparsable value stays -1 and,
			// like 1 or 3, starts with SwipeCmdDeviceCheck.
			lastDeviceType = Integer.parseInt(lastDevice);
		} catch (NumberFormatException e) {

		}
		if (2 == lastDeviceType) {
			startWithCSwiperCheck(macRequired);
		} else {
			startWithSwipeCmdCheck(macRequired);
		}
	}
}
