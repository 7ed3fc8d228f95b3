/*
 * Handles the back key on the keypad's focused main layout. On key down it closes the keypad and
 * undoes the layout scroll, discards the typed digits and mask, allows showing again, and
 * refocuses the field with its cursor hidden. It never consumes the event.
 */
package com.dallanex.upay.keypad;

import android.view.KeyEvent;
import android.view.View;

class KeypadKeyListener implements View.OnKeyListener {

    final PasswordKeypad owner;

    KeypadKeyListener(PasswordKeypad owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            this.owner.dismissKeyboard(this.owner.editText, true);
            this.owner.maskBuffer.clear();
            this.owner.digitBuffer.clear();
            this.owner.canShow = true;
            this.owner.editText.requestFocus();
            this.owner.editText.setCursorVisible(false);
        }
        return false;
    }

}
