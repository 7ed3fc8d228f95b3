/*
 * Cancels the dialog and finishes the chat activity when back is pressed, consuming only that key.
 */
package com.dallanex.upay.printer;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener{
	final BluetoothChat chat;

	BackKeyListener(BluetoothChat chat){
		this.chat = chat;
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)//如果是返回键，结束活动
		{
			dialog.cancel();
			chat.finish();
			result = true;
		}
		// False lets the dialog handle every other key itself.
		return result;
	}
}
