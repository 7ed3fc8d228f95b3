/*
 * Dialog button handler that closes the activity hosting the amount page, whichever button is
 * pressed.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

/**
 * 当前页面事件关闭处理
 * 
 */
class FinishPageListener implements DialogInterface.OnClickListener {
	final PayAmountView page;

	FinishPageListener(PayAmountView page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.activity.finish();

	}
}
