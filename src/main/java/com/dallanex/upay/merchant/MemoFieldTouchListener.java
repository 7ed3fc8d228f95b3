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
		// Action 1 is ACTION_UP, which reformats the amount. Returning false leaves normal editing
		// intact.
		switch (motionevent.getAction()) {
		case 0:
		default:
			break;

		case 1:
			owner.formatAmountField();
			break;
		}
		return false;
	}
}
