/*
 * Retry button handler: dismisses the dialog, then reopens the bind-merchant flow on the amount
 * page.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

/**
 * 重试事件监听处理
 * 
 */
class DismissRetryListener implements DialogInterface.OnClickListener {
	final PayAmountView page;

	DismissRetryListener(PayAmountView page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		page.openBindMerchant();
	}
}
