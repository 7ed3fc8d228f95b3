/*
 * Receives the sign-in HTTP response for a DeviceKeyUpdater and passes it on for parsing.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

/**
 * 签到操作回调
 *
 */
class SignInOperator implements UIThreadOperator {
    final DeviceKeyUpdater owner;

    SignInOperator(DeviceKeyUpdater owner) {
        this.owner = owner;
    }

    public void handleSignIn(String result) {
        // An empty response, which HttpPostTask returns on a non-200 status or an I/O error,
        // counts as failure.
        if (TextUtils.isEmpty(result)) {
            this.owner.notifyFailure();
            return;
        }
        UmpLog.i("签到成功返回啦!");
        this.owner.handleSignInResult(result);
    }

    @Override
    public void runAfter(Object s) {
        handleSignIn((String) s);
    }
}
