/*
 * Holds the state shared by the detection classes and sends each result through DeviceHandler.
 * startDetect stores the MAC flag and asks CardReaderConnector to reconnect the last device. Its
 * ConnectTypeListener then calls connectBluetooth for type 3 or connectByLastDevice for 1 or 2,
 * and subclasses override both.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.os.Handler;

public abstract class SwipeDeviceBase {
	protected DevicePresentListener callback;
	protected CardReaderConnector deviceHelper;
	protected Activity activity;
	String terminalId = "";
	public boolean connected = true;
	/**
	 * Created with the object, so it posts to the looper of the thread that constructs it.
	 */
	private Handler handler = new DeviceHandler(this);
	public abstract void release();
	public boolean macRequired = false;
	boolean finished = false;
	BindRequestData pendingResult;
	public SwipeDeviceBase(DevicePresentListener listener,
			Activity activity) {
		this.callback = listener;
		this.activity = activity;
	}

	 void postResult(int what) {
		// terminalId and pendingResult are left as they are, so a failure carries their last
		// values.
		this.handler.sendEmptyMessage(what);
	}

	 public void finishWithResult(int resultCode, String terminalId,
			BindRequestData bindData) {
		this.terminalId = terminalId;
		this.pendingResult = bindData;
		this.handler.sendEmptyMessage(resultCode);
	}

	public  void  startDetect(boolean macRequired) {
		this.macRequired = macRequired;
		this.deviceHelper = new CardReaderConnector(this.activity,
				new ConnectTypeListener(this, macRequired), this);
		this.deviceHelper.reconnectLastDevice();
	
	}

	protected void connectByLastDevice(boolean macRequired) {
	}

	protected void connectBluetooth(boolean macRequired) {
	}
	
    public void setMacRequired(boolean macRequire){
    	this.macRequired=macRequire;
    }
}
