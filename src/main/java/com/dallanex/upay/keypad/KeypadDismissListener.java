/*
 * When the keypad popup closes, marks it as hidden, which stops the cursor blink, and lets
 * PasswordKeypad.show build it again.
 */
package com.dallanex.upay.keypad;

import android.widget.PopupWindow;

class KeypadDismissListener implements PopupWindow.OnDismissListener {

    final PasswordKeypad owner;

    KeypadDismissListener(PasswordKeypad owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        this.owner.keyboardShowing = false;
        this.owner.canShow = true;

    }

}
