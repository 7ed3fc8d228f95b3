/*
 * On click, opens the map activity at the position held in the application object's current
 * longitude and latitude fields.
 */
package com.dallanex.upay.layout;

import android.app.Activity;
import android.view.View;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.DallanexMapActivity;

class CurrentLocationMapClickListener implements View.OnClickListener {
	final DallanexFormLayout layout;

	CurrentLocationMapClickListener(DallanexFormLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		UmpAppliction app = (UmpAppliction) this.layout.context.getApplicationContext();
		double longitude = app.longitude_current;
		double latitude = app.latitude_current;

		// The cast needs layout.context to be an Activity; any other Context throws
		// ClassCastException.
		DallanexMapActivity.startMapActivity((Activity) this.layout.context, longitude,
				latitude, true);

	}
}
