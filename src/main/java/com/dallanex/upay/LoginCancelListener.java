/*
 * When its dialog is cancelled, marks the login as user-cancelled and cancels HTTP request 1, the
 * id LoginRequestThread uses for the login request.
 */
package com.dallanex.upay;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final UpayLoginActivity activity;

    LoginCancelListener(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        // TerminalCallback checks this flag and skips LoginRequest once it is set.
        activity.isUserCanceled = true;
        if (activity.httpcontroller != null) {
            activity.httpcontroller.cancelRequestById(1);
        }
    }
}
