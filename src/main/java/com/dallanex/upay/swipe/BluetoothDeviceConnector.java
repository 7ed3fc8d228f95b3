/*
 * Reads a card reader's terminal id over Bluetooth and reports it once through the base class
 * handler. The constructor picks and initialises a connector by device type. setMacRequired then
 * starts TerminalIdThread, which calls readTerminalId on that thread. An empty id posts -1.
 * Otherwise result 3 is sent at once or, when a MAC is wanted, after MacTask has the connector
 * encrypt a MAC string and MacCallback builds the bind data from terminalNo, rpid and location.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.text.TextUtils;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

public class BluetoothDeviceConnector extends SwipeDeviceBase {

	/**
	 * Stays null for any device type other than 0 or 1, so readTerminalId then passes an empty id
	 * and the result is -1.
	 */
	SwipeDeviceApi connector;
	/** 终端号 */
	String terminalNo;
	String rpid;
	String location;

	public BluetoothDeviceConnector(
			DevicePresentListener listener,
			Activity activity, int deviceType) {
		super(listener, activity);
		connectByType(deviceType);
	}


    private void connectByType(int deviceType){
    	if (deviceType ==0) {
    		UmpLog.i("当前连接是艾创设备");
    		connectAiChuang();
		}else if (1==deviceType) {
			UmpLog.i("当前连接的是支付通的设备");
			connectPayDevice();
		}else {
			UmpLog.i("当前连接的设备既不是艾创设备，也不是支付通的设备！可能是接入的新设备,需要加入新设备的处理逻辑");
		}
    	
    }
    
	private void connectAiChuang() {
		connector=new BleSwipeDevice();
		connector.init(activity, new BtDetectCommListener(this));
	}
	
	private void connectPayDevice() {
		connector=new PosManageSwipeDevice();
		connector.init(activity, new BtDetectStatusListener(this));
	}
/**
 * 处理获取到的终端号
 * @param terminalNo
 */
	private void handleTerminalId(String terminalNo) {
		if (TextUtils.isEmpty(terminalNo)) {
			postResult(-1);
		}else {
			UmpLog.i("获取终端号成功！");
			onTerminalIdFetched(terminalNo, "");
		}
		
	}
	
	private void onTerminalIdFetched(String terminalNo,String terminalNo2) {
		this.terminalNo=terminalNo;
		if (!TextUtils.isEmpty(terminalNo)) {
			UmpLog.i("终端号为:" + terminalNo);
			UmpLog.i("是否需要mac:"+macRequired);
			
			if (!macRequired) {
				UmpLog.i("不需要MAC则直接返回");
				finishWithResult(3, terminalNo, null);
			}else {
				// rpid and location are kept in fields because MacCallback reads them, with
				// terminalNo, to build BindRequestData once the MAC comes back.
				rpid=GlobalUtil.getPostRpid();
				location=((UmpAppliction)this.activity.getApplicationContext()).getFormatLocation();
				String macstr=SwipeCmd.getMacString("", location, rpid, terminalNo, "");
				UmpLog.i("onGetTerId请求计算mac串"+macstr);
				MacCallback callback=new MacCallback(this);
				new MacTask(this, callback).execute(new String[]{macstr});
			}
		}else {
			UmpLog.i("onGetTerlId");
			postResult(-1);
		}
		
	}

	@Override
	public void release() {
	}
	
	protected void readTerminalId() {
		UmpLog.i("子线程获取蓝牙设备终端号");
		String terminalNo = "";
		if (this.connector ==null) {
			UmpLog.i("获取终端号时发现控制器对象为空");
		}else {
			terminalNo=this.connector.getDeviceId();
		}
		handleTerminalId(terminalNo);
	}
    
	@Override
	public void setMacRequired(boolean macRequire) {
		// The flag is stored before the thread starts, so onTerminalIdFetched sees the new value.
		super.setMacRequired(macRequire);
		new TerminalIdThread(this).start();
	}
	


		
	}
