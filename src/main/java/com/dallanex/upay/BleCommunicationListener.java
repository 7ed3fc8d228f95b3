/*
 * Receives events from the BLE reader controller for BleSwipeDevice: errors and timeouts are
 * reported to the activity as connection failures, the waiting-for-operation event prompts the
 * user for a card, and the other events are only logged or ignored.
 */
package com.dallanex.upay;

import android.content.Context;
import android.os.Vibrator;

import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.CardFlushView;

class BleCommunicationListener implements CommunicationListener {

    private final BleSwipeDevice device;

    BleCommunicationListener(BleSwipeDevice owner) {
        device = owner;
    }

    public void onError(int errorCode, String msg) {
        device.activity.onConnectFailedDo();
        UmpLog.i((new StringBuilder("onError code:")).append(errorCode).append("msg:").append(msg)
                .toString());
    }


    public void onShowMessage(final String msg) {
        UmpLog.i((new StringBuilder("onShowMessage:")).append(msg).toString());
    }

    public void onTimeout() {
        UmpLog.i("onTimeout");
        device.activity.onConnectFailedDo();
    }

    /**
     * Picks the hint from the isSupportIcDevice flag that BleSwipeDevice.doSwipe sets before each
     * swipe command, shows it, vibrates and posts message 3 to the activity's handler.
     */
    public void onWaitingOper() {
        if (device.activity.isSupportIcDevice)
            CardFlushView.STRING_HINTCARD = "请刷卡/插卡";
        else
            CardFlushView.STRING_HINTCARD = "请刷卡";
        device.activity.updatePromptText(CardFlushView.STRING_HINTCARD);
        Vibrator vibrator = (Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts at once, vibrating 100 ms, pausing 200 ms, then vibrating 300 ms;
        // repeat index -1 plays it a single time.
        long pattern[] = {0L, 100L, 200L, 300L};
        vibrator.vibrate(pattern, -1);
        android.os.Message msg = device.activity.messageHandler.obtainMessage();
        msg.what = 3;
        device.activity.messageHandler.sendMessage(msg);
    }

    public void onICWaitingOper() {

    }

    public void onWaitingPin() {
        UmpLog.i("onWaitingPin");
    }


    public void onWaitingcard() {
        UmpLog.i("onWaitingcard");
    }
}
