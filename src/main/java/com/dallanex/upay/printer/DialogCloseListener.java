/*
 * Closes the completion alert and finishes the chat activity, reached through the handler, when
 * its button is clicked.
 */
package com.dallanex.upay.printer;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener
{
	final ChatHandler handler;
	DialogCloseListener(ChatHandler handler){
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		handler.chat.finish();
	}

}
