/*
 * Keypad listener created by PinInputClickListener; when the keypad closes, it calls
 * onSureButtonClickDo on the activity reached through that listener.
 */
package com.dallanex.upay;

import com.dallanex.upay.keypad.KeypadActionListener;

class PinSureAdapter implements KeypadActionListener {
    final PinInputClickListener owner;

    PinSureAdapter(PinInputClickListener owner) {
        this.owner = owner;
    }

    public void onClose() {
        owner.activity.onSureButtonClickDo();
    }
}
