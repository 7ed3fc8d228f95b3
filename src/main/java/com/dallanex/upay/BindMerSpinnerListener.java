/*
 * Selection listener for a spinner on DallanexBindMerActivity. Both callbacks have empty bodies,
 * so picking or clearing an item has no effect here.
 */
package com.dallanex.upay;

import android.view.View;
import android.widget.AdapterView;

class BindMerSpinnerListener implements AdapterView.OnItemSelectedListener {

	final DallanexBindMerActivity activity;

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}

	BindMerSpinnerListener(DallanexBindMerActivity dallanexBindMerActivity) {
		this.activity = dallanexBindMerActivity;
	}

}
