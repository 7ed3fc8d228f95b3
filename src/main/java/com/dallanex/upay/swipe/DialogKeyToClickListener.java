/*
 * Turns the back key into a click with which 0 on the wrapped listener.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyToClickListener implements DialogInterface.OnKeyListener {
	final DialogInterface.OnClickListener listener;

	DialogKeyToClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// There is no action check, so a single press calls the listener on both key-down and
		// key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onClick(dialog, 0);
		}
		return false;
	}
}
