/*
 * Puts the error code into the result Intent as the literal string "13", under
 * INTENT_KEY_ERRORCODE. The back-key and retry paths use the ERRORCODE_CANCELED constant instead.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 对话框按钮点击：结束刷卡会话并以错误码13返回
 */
class SwipeCancelClickListener implements DialogInterface.OnClickListener {

	SwipeCancelClickListener(SwipeBaseActivity act) {
		activity = act;
	}

	final SwipeBaseActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stops the device session, then finishes with RESULT_CANCELED and errorCode "13".
		dialog.cancel();
		Intent intent = new Intent();
		intent.putExtra(SwipeBaseActivity.INTENT_KEY_ERRORCODE, "13");
		// stopSession is called before setResult and finish, while the activity is still running.
		activity.swipeIf.stopSession();
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
}
