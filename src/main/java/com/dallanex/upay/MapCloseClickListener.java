/*
 * Close button handler that finishes DallanexMapActivity.
 */
package com.dallanex.upay;

import android.view.View;

class MapCloseClickListener implements View.OnClickListener {

	final DallanexMapActivity activity;

	@Override
	public void onClick(View v) {
		activity.finish();
	}

	MapCloseClickListener(DallanexMapActivity mapactivity) {
		this.activity = mapactivity;
	}

}
