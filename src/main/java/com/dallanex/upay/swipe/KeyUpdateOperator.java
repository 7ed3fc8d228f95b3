/*
 * Forwards the text returned by the terminal-key HTTP request to
 * DeviceKeyUpdater.handleSignInResponse, which extracts the master key or reports failure.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;

/**
 * 终端主密钥获取结果回调
 *
 */
class KeyUpdateOperator implements UIThreadOperator {
    final DeviceKeyUpdater owner;

    KeyUpdateOperator(DeviceKeyUpdater owner) {
        this.owner = owner;
    }

    public void handleKeyResponse(String response) {
        owner.handleSignInResponse(response);
    }

    @Override
    public void runAfter(Object s) {
        handleKeyResponse((String) s);
    }
}
