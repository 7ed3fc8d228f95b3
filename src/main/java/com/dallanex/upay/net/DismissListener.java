/*
 * When the waiting dialog is dismissed, passes the controller's current request ID, read at
 * dismiss time, to its cancel listener if one is set.
 */
package com.dallanex.upay.net;

import android.content.DialogInterface;

/**
 * 等待框关闭时通知控制器的取消监听（如已设置），参数为当前请求ID
 */
class DismissListener implements DialogInterface.OnDismissListener {
	final UmpHttpController controller;

	DismissListener(UmpHttpController controller) {
		this.controller = controller;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (controller.cancelListener != null) {
			controller.cancelListener.onNetOperCancel(controller.currentRequestId);
		}
	}
}
