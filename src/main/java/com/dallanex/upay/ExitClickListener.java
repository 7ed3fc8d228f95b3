/*
 * On confirmation, unregisters UpayActivity's broadcast receiver, clears the stored user info and
 * finishes the activity, in that order.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

import com.dallanex.upay.data.UserManager;

class ExitClickListener implements android.content.DialogInterface.OnClickListener {

	final UpayActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // Android throws IllegalArgumentException here if this receiver is not registered at the
        // moment of the click.
        activity.unregisterReceiver(activity.receiver);
		UserManager.getInstantce().clearUserInfo();
		activity.finish();
		
		
	}

	ExitClickListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
