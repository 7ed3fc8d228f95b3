/*
 * Receives the IC card rewrite outcome; on success and on failure alike it closes the wait dialog
 * and shows the balance from the reply map captured at construction.
 */
package com.dallanex.upay.balance;

import com.dallanex.upay.swipe.IcReWriteCallback;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

class IcRewriteCallback implements IcReWriteCallback {

	IcRewriteCallback(BalanceQueryLayout layout, Map rep) {
		this.layout = layout;
		this.map = rep;
	}

	@Override
	public void onIcReWriteSuccess(String s) {
		UmpLog.i("onIcReWriteSuccess");
		layout.httpController.closeWaiteDialog();
		layout.showBalance(map);
	}

	@Override
	public void onIcReWriteFailed() {
		UmpLog.i("onIcReWriteFailed");
		layout.httpController.closeWaiteDialog();
		layout.showBalance(map);
	}

	private final BalanceQueryLayout layout;
	private final Map map;

}
