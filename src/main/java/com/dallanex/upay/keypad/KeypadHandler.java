/*
 * Acts on two message codes for one PasswordKeypad. Code 2 toggles a trailing "|" that serves as a
 * fake cursor, but only while the keypad shows and the field is non-empty. Code 1 dismisses
 * whichever of the warning and error popups exist.
 */
package com.dallanex.upay.keypad;

import android.os.Handler;
import android.os.Message;

class KeypadHandler extends Handler {

	final PasswordKeypad owner;

	KeypadHandler(PasswordKeypad owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// 切换输入框末尾的光标符
			if (owner.keyboardShowing && owner.editText.getText().toString().length() != 0) {
				if (owner.cursorShown) {
					// 光标已显示时去掉末尾的光标符
					if (owner.editText.getText().toString().length() > 0) {
						String end = owner.editText.getText().toString().substring(owner.editText.getText().toString().length() - 1);
						if ("|".equals(end)) {
							owner.editText.setText(owner.editText.getText().toString().substring(0, owner.editText.getText().toString().length() - 1));
						}
					}
				} else {
					owner.editText.setText(owner.editText.getText().toString() + "|");
				}
				// Flips even when the text did not end in "|", for example after refreshMask
				// rewrote the field with stars only.
				owner.cursorShown = !owner.cursorShown;
			}
			break;
		case 1:
			// 关闭提示弹窗
			if (owner.warningPopup != null)
				owner.warningPopup.dismiss();
			if (owner.errorPopup != null)
				owner.errorPopup.dismiss();
			break;
		default:
			break;
		}
	}

}
