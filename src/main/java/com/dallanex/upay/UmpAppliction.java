/*
 * Application-wide state kept in a static singleton set in onCreate. It owns the Baidu
 * LocationClient with its LocationReceiver and holds the latest coordinates in public fields.
 * startLocation creates a GetBaiduLoaction on first use and keeps the latest
 * LocationReadyListener. Headset-plug and phone-state broadcast receivers are registered and
 * removed on request, and static helpers split "longitude,latitude" text.
 */
package com.dallanex.upay;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.dallanex.upay.swipe.HeadsetPlugReceiver;
import com.dallanex.upay.swipe.PhoneRingListener;
import com.dallanex.upay.swipe.UmpPhoneStateOp;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.UmpLog;

import java.text.DecimalFormat;

public class UmpAppliction extends Application {
	private HeadsetPlugReceiver headsetPlugReceiver; 
	private PhoneRingListener phoneStateListener; 
	private UmpPhoneStateOp umpPhoneStateOp;
	public static final int STATE_UNPLUG = 1;
	public static final int STATE_SIGNIN_OK = 3;
	public static final int STATE_SIGNIN_FAILED = 4;
	public static final int STATE_PLUG = 7;
	/**
	 * getInstance returns null until onCreate has run.
	 */
	public static UmpAppliction instance;
	public LocationClient mLocationClient;
	public LocationReceiver mMyLocationListener;
	public  double longitude_current = 0;
	public  double latitude_current = 0;
	
	/**
	 * Takes the text before the first comma. For example, "116.4,39.9" gives 116.4; empty or null
	 * text, or non-numeric text before the comma, gives 0.0.
	 */
	public static Double getLongitude(String location){
		Double longitude_dou;
		if(TextUtils.isEmpty(location)){
			longitude_dou = 0.00;
		}
		else{
			try {
				longitude_dou = Double.parseDouble( location.substring(0, location.indexOf(",")));
			} catch (NumberFormatException e) {
				longitude_dou = 0.00;
				e.printStackTrace();
			}
		}
		return longitude_dou;
	}
	public static Double getLatitude(String location){
		Double latitude_dou;
		if(TextUtils.isEmpty(location)){
			latitude_dou = 0.00;
		}
		else{
			try {
				// Takes everything after the first comma, so "116.4,39.9" gives 39.9. Without a
				// comma, indexOf+1 is 0 and the whole string is parsed.
				latitude_dou = Double.parseDouble(location.substring(location.indexOf(",")+1,location.length()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				latitude_dou = 0.00;
			}
		}
		return latitude_dou;
	}
	public  String getFormatLocation(){
		// Seven decimal places, so 116.4 and 39.9 format as "116.4000000,39.9000000".
		DecimalFormat de = new DecimalFormat("0.0000000");
		String location = de.format( longitude_current)+","+de.format( latitude_current); 
		UmpLog.i( "格式经纬度"+location);
		// 尚未定位时返回空串
		return  longitude_current == 0 && latitude_current == 0 ? "" : location;
	}
	/**
	 * Both device states start as unplugged.
	 */
	public  int state_device = STATE_UNPLUG;
	public  int swipeDeviceState = STATE_UNPLUG;
	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set first, so getInstance already works while the location client is being
		// built.
		instance = this;
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new LocationReceiver(this);
		mLocationClient.registerLocationListener(mMyLocationListener);
	}
	@Override
	public void onTerminate() {
    	super.onTerminate();
    	UmpLog.i( "解除绑定");
    	// Location is stopped before the listener is unregistered from the client.
    	if(location != null){
    	    location.stopLoaction();
    	}
    	if(mMyLocationListener != null){
    		mLocationClient.unRegisterLocationListener(mMyLocationListener);
    	}
    }
	public static UmpAppliction getInstance() {
		return instance;
	}
	private GetBaiduLoaction location;
	LocationReadyListener listener;
	public void startLocation(){
		UmpLog.e( "开始定位");
		if(location == null){
			// One GetBaiduLoaction is created and reused, so later calls restart the same object.
			location = new GetBaiduLoaction();
		}
		location.startLocation(this);
	}
	public void startLocation(LocationReadyListener listener){
		// Each call replaces the stored listener, so only the most recent one is kept.
		this.listener = listener;
		startLocation();
	}
	public  void stopLocation(){
		if(location != null){
			location.stopLoaction();
		}
	}
	public void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = HeadsetPlugReceiver.getInstance(this);
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}
	
	public void registerPhoneStateReceiver(){
		umpPhoneStateOp = UmpPhoneStateOp.getInstance();
		IntentFilter intentFilter = new IntentFilter(); 
		// 设置接收广播的类型
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// 动态注册广播接收器
		registerReceiver(umpPhoneStateOp, intentFilter);
	}
	
	public void removeHeadsetPlugReceiver(){
		if(headsetPlugReceiver != null){
			unregisterReceiver(headsetPlugReceiver);
			// The field is cleared so that a second remove call does not unregister again.
			headsetPlugReceiver = null;
		}
	}
	
	public void removePhoneStateReceiver(){
		if(umpPhoneStateOp != null){
			unregisterReceiver(umpPhoneStateOp);
		}
	}

	public void setPlugReceiverHandler(Handler handler) {
		// Call this only between registerHeadsetPlugReceiver and removeHeadsetPlugReceiver;
		// outside that window headsetPlugReceiver is null.
		headsetPlugReceiver.setMyhandler(handler);
	}

	public PhoneRingListener getPhoneStateListener() {
		return phoneStateListener;
	}

	public void setPhoneStateListener(PhoneRingListener phoneStateListener) {
		this.phoneStateListener = phoneStateListener;
	}


}
