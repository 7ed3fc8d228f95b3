/*
 * Keypad listener that calls the activity's onSureButtonClickDo when the keypad closes, reaching
 * the activity directly rather than through a click listener.
 */
package com.dallanex.upay;

import com.dallanex.upay.keypad.KeypadActionListener;

class PinSureCallback implements KeypadActionListener {
    final UpayPinInputActvitiy activity;

    PinSureCallback(UpayPinInputActvitiy activity) {
        this.activity = activity;
    }

    public void onClose() {
        activity.onSureButtonClickDo();
    }
}
