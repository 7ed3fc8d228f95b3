/*
 * Operator that casts its argument to String and passes it, null included, to the activity's
 * onGetMacDo.
 */
package com.dallanex.upay;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;

class MacResultHandler implements UIThreadOperator {

	MacResultHandler(PosSwipeDevice dev) {
		owner = dev;
	}

	public void onMacResult(String resultData) {
		owner.activity.onGetMacDo(resultData);
	}

	@Override
	public void runAfter(Object mac) {
		onMacResult((String) mac);
	}

	final PosSwipeDevice owner;
}
