/*
 * Click handler that opens the PIN keypad on the given EditText with the activity's card number;
 * when the keypad closes, PinSureAdapter calls onSureButtonClickDo on the same activity.
 */
package com.dallanex.upay;

import android.view.View;
import android.widget.EditText;

class PinInputClickListener implements View.OnClickListener {
    final UpayPinInputActvitiy activity;
    final EditText editText;

    PinInputClickListener(UpayPinInputActvitiy activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onClick(View v) {
        activity.pinKeypad.show(activity, editText, true, 6, "", "", activity.cardNo, null,
            new PinSureAdapter(this));
    }
}
