package com.dallanex.upay;

import android.view.View;

class SwipeRetryClickListener implements View.OnClickListener {

	SwipeRetryClickListener(SwipeBaseActivity act) {
		activity = act;
	}

	final SwipeBaseActivity activity;

	@Override
	public void onClick(View view) {
		// Reuses ERRORCODE_CANCELED, the same code the back-key exit returns.
		activity.swipeFaileDo(SwipeBaseActivity.ERRORCODE_CANCELED);
	}
}
