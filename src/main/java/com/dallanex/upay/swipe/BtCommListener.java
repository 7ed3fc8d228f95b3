/*
 * Communication listener given to the first device type's handler when an IcRewriter is set up. It
 * only logs timeouts and errors, and ignores card, PIN, operation and message prompts.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.util.UmpLog;

class BtCommListener implements CommunicationListener {
    final IcRewriter owner;

    BtCommListener(IcRewriter owner) {
        this.owner = owner;
    }

    @Override
    public void onWaitingcard() {
    }

    @Override
    public void onWaitingPin() {
    }

    @Override
    public void onWaitingOper() {
    }

    @Override
    public void onTimeout() {
        UmpLog.e("与蓝牙设备交互超时onTimeout");
    }

    @Override
    public void onShowMessage(String msg) {
    }

    @Override
    public void onICWaitingOper() {

    }

    @Override
    public void onError(int code, String errorMessage) {
        // Neither the code nor the message is included in this log line.
        UmpLog.e("与蓝牙设备交互错误onError");
    }
}
