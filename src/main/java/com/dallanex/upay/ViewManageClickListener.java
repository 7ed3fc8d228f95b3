/*
 * Click handler that calls loadViewInViewManageActivity on UpayActivity with the argument 3.
 */
package com.dallanex.upay;

import android.view.View;

class ViewManageClickListener implements View.OnClickListener {

	final UpayActivity activity;

	@Override
	public void onClick(View v) {
		activity.loadViewInViewManageActivity(3);
	}

	ViewManageClickListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
