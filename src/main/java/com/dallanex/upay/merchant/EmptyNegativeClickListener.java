/*
 * Dialog button listener with no action; PayAmountView.showErrorDialog passes it as the second
 * listener.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

class EmptyNegativeClickListener implements
		DialogInterface.OnClickListener {
	final PayAmountView owner;

	EmptyNegativeClickListener(PayAmountView payAmountView) {
		owner = payAmountView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
