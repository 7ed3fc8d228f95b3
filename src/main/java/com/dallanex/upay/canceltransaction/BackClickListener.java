/*
 * Finishes the hosting activity when the result screen's title-bar back button is tapped.
 */
package com.dallanex.upay.canceltransaction;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final CancelResultLayout layout;

	BackClickListener(CancelResultLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.activity.finish();
	}
}
