/*
 * Touch handler for a PIN field. On a press it moves the cursor next to the touched character. On
 * every touch action, not only the press, it then opens the PIN keypad on the field and requests
 * focus. It always returns true, consuming the event, so the EditText's own touch handling does
 * not run.
 */
package com.dallanex.upay;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class PinInputTouchListener implements View.OnTouchListener {
    final UpayPinInputActvitiy activity;
    final EditText editText;

    PinInputTouchListener(UpayPinInputActvitiy activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // place the cursor at the touched character
                EditText tmp = (EditText) v;
                // Only the first layout line is measured, so the field is treated as a single
                // line; x adds the horizontal scroll so the offset stays right when the text is
                // scrolled.
                Layout layout = tmp.getLayout();
                float x = event.getX() + editText.getScrollX();
                int offset = layout.getOffsetForHorizontal(0, x);
                // Example with three characters: a touch past the text gives offset 3 with x
                // beyond getLineMax, so the cursor goes to 3; a touch near the right edge of the
                // second character gives offset 2 and the cursor goes to 1. Offset 0 leaves the
                // selection unchanged.
                if (offset > 0) {
                    if (x > layout.getLineMax(0)) {
                        editText.setSelection(offset);
                    } else {
                        editText.setSelection(offset - 1);
                    }
                }
                break;
        }
        activity.pinKeypad.show(activity, editText, true, 6, "", "", activity.cardNo, null,
            activity.sureListener);
        editText.requestFocus();
        return true;
    }
}
