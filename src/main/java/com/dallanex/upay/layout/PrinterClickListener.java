/*
 * Click listener that passes its stored context and item list to BluetoothChat.callPrinterModule;
 * the list is held by reference, so its contents at click time are what get passed.
 */
package com.dallanex.upay.layout;

import android.content.Context;
import android.view.View;

import com.dallanex.upay.printer.BluetoothChat;

import java.util.ArrayList;

class PrinterClickListener implements View.OnClickListener {
	final DallanexFormLayout layout;
	final Context context;
	final ArrayList items;

	PrinterClickListener(DallanexFormLayout layout, Context context,
			ArrayList items) {
		this.layout = layout;
		this.context = context;
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		BluetoothChat.callPrinterModule(context, items);

	}
}
