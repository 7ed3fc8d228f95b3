/*
 * Touch listener on the memo field: lifting a finger there rewrites the amount field through the
 * owner's formatAmountField, so the amount is reformatted when the user turns to the memo.
 */
package com.dallanex.upay.merchant;

import android.view.MotionEvent;
import android.view.View;

class MemoFieldTouchListener implements View.OnTouchListener {
	final PayAmountView owner;

	MemoFieldTouchListener(PayAmountView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// ACTION_UP reformats the amount. Returning false leaves normal editing
		// intact.
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
		default:
			break;

		case MotionEvent.ACTION_UP:
			owner.formatAmountField();
			break;
		}
		return false;
	}
}
