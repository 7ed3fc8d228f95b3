/*
 * Click listener that does nothing but cancel the dialog it belongs to.
 */
package com.dallanex.upay.swipe;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
