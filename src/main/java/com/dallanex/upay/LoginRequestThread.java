/*
 * Builds the login request pairs for code 404001 on a separate thread and sends them as request id
 * 1 through the activity's httpcontroller.
 */
package com.dallanex.upay;

import com.dallanex.upay.util.HttpDataReqUtil;

import java.util.ArrayList;

class LoginRequestThread extends Thread {
    final UpayLoginActivity activity;
    final String posId;

    LoginRequestThread(UpayLoginActivity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void run() {
        super.run();
        // The phone number and password are read from the edit texts when the thread runs,
        // clientType is fixed to "1", and posId comes from the constructor.
        ArrayList pairs = HttpDataReqUtil.getReqPairs("404001", new String[][] {
            {"mediaId", activity.username_edt.getText().toString()}, {"clientType", "1"},
            {"loginPwd", activity.password_edt.getText().toString()}, {"posId", posId}});

        activity.httpcontroller.httpRequest(1, pairs);

    }
}
