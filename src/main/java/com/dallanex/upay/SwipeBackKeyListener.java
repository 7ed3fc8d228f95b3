package com.dallanex.upay;

import android.app.Activity;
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
		// The back key ends the session and finishes with ERRORCODE_CANCELED. Returning false leaves
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.cancel();
			Intent intent = new Intent();
			intent.putExtra(SwipeBaseActivity.INTENT_KEY_ERRORCODE, SwipeBaseActivity.ERRORCODE_CANCELED);
			activity.swipeIf.stopSession();
			activity.setResult(Activity.RESULT_CANCELED, intent);
			activity.finish();
		}
		return false;
	}
}
