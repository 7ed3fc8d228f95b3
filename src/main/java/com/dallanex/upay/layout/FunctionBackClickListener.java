/*
 * Click listener that returns a FunctionInActivity to its root view via backRootView;
 * DallanexBaseLayout installs it on title back buttons.
 */
package com.dallanex.upay.layout;

import android.view.View;

import com.dallanex.upay.FunctionInActivity;

final class FunctionBackClickListener implements View.OnClickListener {
	final FunctionInActivity activity;

	FunctionBackClickListener(FunctionInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.backRootView();
	}
}
