/*
 * Singleton broadcast receiver that forwards incoming-call ringing to the application's
 * PhoneRingListener. Outgoing-call broadcasts are skipped. For any other broadcast it reads the
 * current call state, and only CALL_STATE_RINGING calls phoneRing, and only if the application
 * returns a listener.
 */
package com.dallanex.upay.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dallanex.upay.UmpAppliction;

public class UmpPhoneStateOp extends BroadcastReceiver {
	private static UmpPhoneStateOp instance;

	public static synchronized UmpPhoneStateOp getInstance() {
		if (instance == null) {
			instance = new UmpPhoneStateOp();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:// 来电响铃
					PhoneRingListener listener = ((UmpAppliction)context.getApplicationContext()).getPhoneStateListener();
					if(listener!=null){
						listener.phoneRing(context, intent);
					}
				break;
			}
		}
	}
}
