/*
 * On back key-down in the reader type dialog, sets owner.isSearching, which ends any waiting
 * BluetoothWaitRunnable, and reports -1 to the listener.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dallanex.upay.util.UmpLog;

class SwipeBackKeyListener implements DialogInterface.OnKeyListener {
	final CardReaderConnector owner;

	SwipeBackKeyListener(CardReaderConnector owner) {
		this.owner = owner;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// This logs on every key event, including non-back keys and key-up.
		UmpLog.e("选择刷卡器类型的对话框的返回键被点击了……");
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			owner.isSearching = true;
			owner.listener.onResult(-1);
		}
		return false;
	}
}
