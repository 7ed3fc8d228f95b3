/*
 * Runnable that opens the PIN keypad on the activity's pwdEt with the card number, using the
 * activity's sureListener as the close handler.
 */
package com.dallanex.upay;

class PinInputRunnable implements Runnable {
    final UpayPinInputActvitiy activity;

    PinInputRunnable(UpayPinInputActvitiy activity) {
        this.activity = activity;
    }

    public void run() {
        activity.pinKeypad.show(activity, activity.pwdEt, true, 6, "", "", activity.cardNo,
            null, activity.sureListener);
    }
}
