package com.dallanex.upay.swipe;

import android.content.DialogInterface;

import com.dallanex.upay.SwipeChoseActivity;
import com.dallanex.upay.util.UmpLog;

class ConnectCancelClickListener implements DialogInterface.OnClickListener {
    final CardReaderConnector owner;

    ConnectCancelClickListener(CardReaderConnector owner) {
	this.owner = owner;
    }

    /**
     * Cancels the dialog, then reports connection failure in the form the owner's caller type
     * expects. Other caller types are only logged.
     */
    public void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
	if (owner.caller instanceof SwipeChoseActivity) {
	    UmpLog.i("对话框取消SwipeChoseActivity触发连接失败操作");
	    ((SwipeChoseActivity) owner.caller).swipeFaileDo("13", false);
	} else if (owner.caller instanceof SwipeDeviceBase) {
	    UmpLog.i("对话框取消DeviceBaseCheck触发连接失败操作");
	    ((SwipeDeviceBase) owner.caller).postResult(-1);
	} else {
	    UmpLog.e("其他类型");
	}
    }
}
