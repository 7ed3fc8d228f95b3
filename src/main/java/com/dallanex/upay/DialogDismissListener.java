/*
 * Dialog button handler for UpayActivity that closes the dialog it belongs to and does nothing
 * else, whichever button was pressed.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {

	final UpayActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	DialogDismissListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
