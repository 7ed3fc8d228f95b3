/*
 * Dialog button handler for the registration activity that only dismisses the dialog, whichever
 * button was pressed.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

class RegistDismissListener implements DialogInterface.OnClickListener {
    final UpayRegistActivity activity;

    RegistDismissListener(UpayRegistActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
