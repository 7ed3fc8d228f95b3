package com.dallanex.upay.balance;

import android.content.DialogInterface;

import com.dallanex.upay.FunctionInActivity;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

	ExitDialogListener(BalanceQueryLayout balancequerylayout) {
		this.layout = balancequerylayout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FunctionInActivity ai = (FunctionInActivity)layout.context;
		ai.exitFunction();
	}

	private final BalanceQueryLayout layout;

}
