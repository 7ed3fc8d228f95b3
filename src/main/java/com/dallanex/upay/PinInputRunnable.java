package com.dallanex.upay;

/**
 * Binds the keypad to pwdEt with the same arguments as PinInputTouchListener.
 */
class PinInputRunnable implements Runnable {
    final UpayPinInputActvitiy activity;

    PinInputRunnable(UpayPinInputActvitiy activity) {
        this.activity = activity;
    }

    public void run() {
        activity.pinKeypad.show(activity, activity.pwdEt, true, 6, "", "", activity.input_cardNo,
            null, activity.sureListener);
    }
}
