/*
 * Dialog button handler for the login activity that only dismisses the dialog; the which argument
 * is ignored, so every button acts the same.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

class LoginDialogDismissListener implements DialogInterface.OnClickListener {
    final UpayLoginActivity activity;

    LoginDialogDismissListener(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
