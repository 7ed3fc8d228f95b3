/*
 * Click listener that returns a ViewManageActivity to its root view via backRootView;
 * DallanexBaseLayout installs it on title back buttons.
 */
package com.dallanex.upay.layout;

import android.view.View;

import com.dallanex.upay.ViewManageActivity;

final class ViewManageBackClickListener implements View.OnClickListener {
	final ViewManageActivity activity;

	ViewManageBackClickListener(ViewManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.backRootView();
	}
}
