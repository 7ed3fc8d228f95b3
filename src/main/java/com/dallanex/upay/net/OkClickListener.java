/*
 * Dialog button handler that dismisses its dialog, whichever button was pressed.
 */
package com.dallanex.upay.net;

import android.content.DialogInterface;

/**
 * “网络异常”提示框的确定按钮：关闭对话框
 */
class OkClickListener implements DialogInterface.OnClickListener {

	OkClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
