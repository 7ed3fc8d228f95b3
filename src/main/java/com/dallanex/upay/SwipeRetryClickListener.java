package com.dallanex.upay;

import android.view.View;

class SwipeRetryClickListener implements View.OnClickListener {

	SwipeRetryClickListener(SwipeBaseActivity act) {
		activity = act;
	}

	final SwipeBaseActivity activity;

	@Override
	public void onClick(View paramView) {
		// Reuses code "14", the same code the back-key exit returns.
		activity.swipeFaileDo("14");
	}
}
