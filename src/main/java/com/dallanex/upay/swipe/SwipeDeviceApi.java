package com.dallanex.upay.swipe;

import android.app.Activity;
import android.os.Handler;

import com.dallanex.upay.data.IcScriptResultBean;

/**
 * Reader driver contract covering setup, connection, id query, IC script, encryption and close.
 */
public  interface SwipeDeviceApi {
	
	void init(Activity activity,Object obj);
	void setCallback(Object callback);
	void connect(String param,Handler handler);
	String getDeviceId();
	void close();
	IcScriptResultBean executeIcScript(String PBOCDOL2, String amount,
			int length);
	String encryptData(String data);
}
