package com.dallanex.upay;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.sdk.OrderQueryListener;

/**
 * 按消息类型弹框、查询订单或更新提示文字
 */
class SwipeMessageHandler extends Handler {

	SwipeMessageHandler(SwipeBaseActivity act) {
		super();
		activity = act;
	}

	final SwipeBaseActivity activity;

	@Override
	public void handleMessage(Message msg) {
		// obj must be a String for every message type. For 211 it is the amount used in the order
		// query.
		String msgText = (String) msg.obj;
		if (msg.what == 1) {
			activity.showFailedDialog(msgText);
		} else if (msg.what == 2) {
			activity.showFailedDialog(msgText);
		} else if (msg.what == 211) {
			OrderQueryListener lis = new OrderQueryListener(activity);
			String amount = (String) msg.obj;
			lis.init(activity.orderNo, activity.merId, activity.terlId,
					amount, activity.location, activity.traceNo,
					activity.deviceType);
		} else {
			// Any other message code only updates the prompt text.
			activity.swipeView.setPromptText(msgText);
		}
	}
}
