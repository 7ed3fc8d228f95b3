/*
 * Click handler for the balance screen's title back button: each click calls backView on the
 * FunctionInActivity given at construction.
 */
package com.dallanex.upay.balance;

import android.view.View;

import com.dallanex.upay.FunctionInActivity;

class BackClickListener implements View.OnClickListener {

	BackClickListener(BalanceQueryLayout layout, FunctionInActivity function) {
		this.layout = layout;
		this.function = function;
	}

	@Override
	public void onClick(View view) {
		function.backView();
	}

	private final BalanceQueryLayout layout;
	private final FunctionInActivity function;

}
