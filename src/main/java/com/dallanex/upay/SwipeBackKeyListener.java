package com.dallanex.upay;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

class SwipeBackKeyListener implements DialogInterface.OnKeyListener {

	SwipeBackKeyListener(SwipeBaseActivity act) {
		activity = act;
	}

	final SwipeBaseActivity activity;

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key ends the session and finishes with errorCode "14". Returning false leaves
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.cancel();
			Intent intent = new Intent();
			intent.putExtra("errorCode", "14");
			activity.swipeIf.stopSession();
			activity.setResult(0, intent);
			activity.finish();
		}
		return false;
	}
}
