/*
 * Measures whether the keypad popup covers the anchor field. If it does, shifts the owner's
 * contentView up by the overlap and records that amount in scrollOffset so dismissKeyboard can
 * shift it back.
 */
package com.dallanex.upay.keypad;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.dallanex.upay.util.UmpLog;

class KeypadScrollRunnable implements Runnable {

	final PasswordKeypad owner;
	final EditText anchor;

	KeypadScrollRunnable(PasswordKeypad owner,EditText editText) {
		this.owner = owner;
		anchor = editText;
	}

	@Override
	public void run() {
		int screenHeight = 0;
		Display display = ((WindowManager) this.owner.context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenHeight = display.getHeight();
		UmpLog.i("屏幕高度" + screenHeight);
		int[] editTxtLocation = new int[2];
		anchor.getLocationOnScreen(editTxtLocation);
		int yOfEdittext = editTxtLocation[1];
		int offset = anchor.getHeight();
		int heightOfKey = this.owner.keyboardPopup.getContentView().getHeight();
		int heightOfEdit = anchor.getHeight();
		
		// Gap between the field's bottom and the keypad's top. For example, screen 800, keypad 300
		// and a field at y 450 with height 100 give 800-300-550 = -50, so the layout moves up 50.
		int needScroll = screenHeight - heightOfKey - (yOfEdittext+heightOfEdit);
		if (needScroll<0) {
			if(this.owner.contentView instanceof ScrollView){
				ScrollView scroller = (ScrollView)this.owner.contentView;
				scroller.getPaddingBottom();
				// Bottom padding equal to the overlap gives the ScrollView room to scroll that
				// far; this also zeroes the other three paddings.
				scroller.setPadding(0, 0, 0,Math.abs(needScroll));
				scroller.smoothScrollBy(0, -needScroll);
			}else{
				this.owner.contentView.scrollBy(0, -needScroll);
			}
			this.owner.scrollOffset = -needScroll;
			UmpLog.i("移动高度:" + -needScroll);
		} else {
			this.owner.scrollOffset = 0;
		}

	}

}
