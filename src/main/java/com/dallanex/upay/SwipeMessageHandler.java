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
		// obj must be a String for every message type. For QUERY it is the MAC used in the order
		// query.
		String msgText = (String) msg.obj;
		if (msg.what == SwipeBaseActivity.SWIPEFAILED) {
			activity.showFailedDialog(msgText);
		} else if (msg.what == SwipeBaseActivity.SIGNFAILED) {
			activity.showFailedDialog(msgText);
		} else if (msg.what == SwipeBaseActivity.QUERY) {
			OrderQueryListener listener = new OrderQueryListener(activity);
			String mac = (String) msg.obj;
			listener.init(activity.orderNo, activity.merId, activity.terlId,
					mac, activity.location, activity.traceNo,
					activity.deviceType);
		} else {
			// Any other message code only updates the prompt text.
			activity.swipeView.setPromptText(msgText);
		}
	}
}
