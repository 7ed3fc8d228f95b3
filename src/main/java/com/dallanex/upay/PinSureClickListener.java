/*
 * Click handler that runs the same onSureButtonClickDo step the keypad listeners run when the
 * keypad closes.
 */
package com.dallanex.upay;

import android.view.View;

class PinSureClickListener implements View.OnClickListener {
    final UpayPinInputActvitiy activity;

    PinSureClickListener(UpayPinInputActvitiy activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onSureButtonClickDo();
    }
}
