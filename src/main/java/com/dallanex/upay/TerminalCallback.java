package com.dallanex.upay;

import android.text.TextUtils;

class TerminalCallback implements AtronConnecter.OnGetTerminalListener {
    final UpayLoginActivity activity;

    TerminalCallback(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void OnGetTerminal(String terminalID, String info, int checkResult) {
        // A checkResult of RET_FAILER or an empty terminalID only closes the progress. It is posted through
        // password_edt so it runs on the UI thread.
        if (checkResult == AtronConnecter.RET_FAILER || TextUtils.isEmpty(terminalID)) {
            activity.password_edt.post(new CloseProgressTask(this));
        } else {
            // No login request is sent if the user cancelled the progress dialog in the meantime.
            if (!activity.isUserCanceled) {
                activity.LoginRequest(terminalID);
            }
        }
    }
}
