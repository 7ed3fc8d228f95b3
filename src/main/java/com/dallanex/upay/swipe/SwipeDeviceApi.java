/*
 * Operations a swipe device driver provides: init with a callback, search, connect by MAC address
 * reporting through a Handler, read its id, close, run IC scripts, and encrypt data.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.os.Handler;

import com.dallanex.upay.data.IcScriptResultBean;

public  interface SwipeDeviceApi {
	
	void init(Activity activity,Object callback);
	void searchDevices(Object listener);
	void connect(String macAddress,Handler handler);
	String getDeviceId();
	void close();
	IcScriptResultBean executeIcScript(String aid, String scriptString,
			int tradeType);
	String encryptData(String data);
}
