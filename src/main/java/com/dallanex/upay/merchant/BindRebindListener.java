/*
 * Dialog button handler that makes the amount page query its bound merchants again.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

/**
 * 重新绑定listener
 * 
 */
class BindRebindListener implements DialogInterface.OnClickListener {
	final PayAmountView page;

	BindRebindListener(PayAmountView page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.queryBoundMerchants();

	}
}
