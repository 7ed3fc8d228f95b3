/*
 * Dialog button handler that ends the balance-query function through the layout's context,
 * whichever button was pressed.
 */
package com.dallanex.upay.balance;

import android.content.DialogInterface;

import com.dallanex.upay.FunctionInActivity;

class ExitDialogListener implements DialogInterface.OnClickListener {

	ExitDialogListener(BalanceQueryLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((FunctionInActivity)layout.context).exitFunction();
	}

	private final BalanceQueryLayout layout;

}
