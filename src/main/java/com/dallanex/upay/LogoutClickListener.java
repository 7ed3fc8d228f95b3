/*
 * Logout confirmation handler: clears the stored user info, then starts the login screen.
 * UpayActivity itself is not finished here.
 */
package com.dallanex.upay;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallanex.upay.data.UserManager;

class LogoutClickListener implements android.content.DialogInterface.OnClickListener {

	final UpayActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserManager.getInstantce().clearUserInfo();
		Intent intent = new Intent(activity,UpayLoginActivity.class);
		activity.startActivity(intent);
	}

	LogoutClickListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
