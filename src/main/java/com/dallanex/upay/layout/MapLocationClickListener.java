/*
 * On click, opens the map activity at a position taken from the stored info map, launched from the
 * form layout's context.
 */
package com.dallanex.upay.layout;

import android.app.Activity;
import android.view.View;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.DallanexMapActivity;

import java.util.Map;

class MapLocationClickListener implements View.OnClickListener {
	final DallanexFormLayout layout;
	final Map infoMap;

	MapLocationClickListener(DallanexFormLayout layout, Map map) {
		this.layout = layout;
		this.infoMap = map;
	}

	@Override
	public void onClick(View v) {
		// The value under "Latitude" must be a String or the cast throws; both coordinates are
		// derived from this one value by the UmpAppliction helpers.
		String location = (String) this.infoMap.get("Latitude");
		double longitude = UmpAppliction.getLongitude(location);
		double latitude = UmpAppliction.getLatitude(location);

		DallanexMapActivity.startMapActivity((Activity) layout.context,
				longitude, latitude, true);

	}
}
