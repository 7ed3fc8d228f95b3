/*
 * Delivers network results to the controller's NetListener on the main thread, where what 1 calls
 * onRequestSuccess and what 0 calls onRequestFailure with the QueuedRequest from obj.
 */
package com.dallanex.upay.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把网络线程的结果交回主线程，回调控制器的 NetListener。
 * what 为 1 表示成功，0 表示失败，obj 为 HttpManager.QueuedRequest。
 */
class ControllerHandler extends Handler {
	final UmpHttpController controller;

	ControllerHandler(UmpHttpController controller) {
		super(Looper.getMainLooper());
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		NetListener listener = controller.listener;
		// The listener is read when the message is handled, not when it is posted. If it is null,
		// or obj is not a request, the result is dropped, as is any other what value.
		if (listener == null || !(msg.obj instanceof HttpManager.QueuedRequest)) {
			return;
		}
		HttpManager.QueuedRequest request = (HttpManager.QueuedRequest) msg.obj;
		if (msg.what == 1) {
			listener.onRequestSuccess(request);
		} else if (msg.what == 0) {
			listener.onRequestFailure(request);
		}
	}
}
