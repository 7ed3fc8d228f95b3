package com.dallanex.upay;

/**
 * When the application reports a fix, copies its current coordinates onto DallanexMapActivity and
 * initialises the map, passing longitude first.
 */
class MapLocationCallback implements LocationReadyListener {

	final DallanexMapActivity activity;

	@Override
	public void onLocationReady() {
		activity.longitude = UmpAppliction.getInstance().longitude_current;
		activity.latitude = UmpAppliction.getInstance().latitude_current;
		activity.initMap(activity.longitude, activity.latitude);
	}

	MapLocationCallback(DallanexMapActivity mapactivity) {
		this.activity = mapactivity;
	}

}
