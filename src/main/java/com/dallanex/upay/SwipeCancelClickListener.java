package com.dallanex.upay;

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
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Stops the device session, then finishes with result code 0 and errorCode "13".
		paramDialogInterface.cancel();
		Intent localIntent = new Intent();
		localIntent.putExtra("errorCode", "13");
		activity.swipeIf.stopSession();
		activity.setResult(0, localIntent);
		activity.finish();
	}
}
