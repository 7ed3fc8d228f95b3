/*
 * Turns the card reader's state callbacks into prompt updates and failure handling on the activity
 * held by the owning CSwiperHandler. It reads and writes the handler's threadRunning,
 * swiperConnected and threadStarted flags, which ReadKsnThread also uses. When a decode completes
 * with track data, it opens PIN entry with a CardDataCallback, which later hands the PIN and card
 * data back to the handler. Unplugging, no device, errors, interruption and the handled decode
 * errors end in onUswipeFailedDo or onConnectFailedDo.
 */
package com.dallanex.upay;

import android.text.TextUtils;

import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.CardFlushView;

class CardSwipeListener implements CSwiperStateChangedListener {
    final CSwiperHandler owner;

    CardSwipeListener(CSwiperHandler owner) {
        this.owner = owner;
    }

    public void onWaitingForDevice() {
        owner.activity.updatePromptText("正在检查设备...");
    }

    public void onDeviceUnplugged() {
        owner.activity.updatePromptText("未插入刷卡器，请重试");
        owner.activity.onUswipeFailedDo("未插入刷卡器，请重试");
        // Clearing threadRunning makes a ReadKsnThread that has not yet begun its body skip the
        // KSN read.
        owner.threadRunning = false;
    }

    public void onDevicePlugged() {
        owner.logger.error("刷卡器插入手机");
        owner.activity.OnDevicePresentDo();
    }

    public void onWaitingForCardSwipe() {
        // The same deviceType that ReadKsnThread sets after a successful KSN read.
        owner.activity.deviceType = SwipeBaseActivity.INPUTTYPE_NOPASSWORD;
        owner.activity.updatePromptText(CardFlushView.STRING_HINTCARD);
    }

    public void onCardSwipeDetected() {
        owner.activity.updatePromptText("用户已刷卡");
    }

    public void onDecodingStart() {
        owner.activity.updatePromptText("正在解析数据");
    }

    public void onNoDeviceDetected() {
        owner.logger.error("未检测到刷卡设备");
        owner.activity.updatePromptText("未检测到刷卡设备");
        owner.activity.onUswipeFailedDo("未检测到刷卡设备");
    }

    public void EmvOperationWaitiing() {
    }

    public void onTimeout() {
        owner.activity.updatePromptText("设备连接超时，请重试");
        owner.activity.onConnectFailedDo();
    }

    public void onError(int error, String errorMessage) {
        owner.activity.updatePromptText("连接设备失败" + errorMessage +"，请重试");
        owner.activity.onUswipeFailedDo("连接设备失败" + errorMessage + "，请重试");
    }

    public void onICResponse(int iCReset, byte[] powerOnData, byte[] arg2) {

    }

    public void onInterrupted() {
        owner.logger.error("用户中断操作");
        owner.activity.updatePromptText("用户中断操作");
        owner.activity.onUswipeFailedDo("用户中断操作");
    }

    public void onDecodeError(DecodeResult decodeResult) {
        // A plain swipe failure leaves the reader running; any other decode result stops it.
        if (decodeResult != DecodeResult.DECODE_SWIPE_FAIL) {
            owner.swiper.stopCSwiper();
        }
        // swiperConnected is cleared for every decode error, including a plain swipe failure.
        owner.swiperConnected = false;
        if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
            // A swipe failure is only logged; it shows no prompt and reports no failure to the
            // activity.
            UmpLog.e("刷卡失败");
        }

        // A CRC error reports a connection failure only while threadStarted is false; once that
        // flag is set, a CRC error produces no prompt.
        if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
            if (!owner.threadStarted) {
                owner.activity.updatePromptText("设备连接超时，请重试");
                owner.activity.onConnectFailedDo();
            }
        }
        if (decodeResult == DecodeResult.DECODE_UNKNOWN_ERROR) {
            owner.activity.updatePromptText("设备连接超时，请重试");
            owner.activity.onConnectFailedDo();
        }
        if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
            owner.activity.updatePromptText("设备连接超时，请重试");
            owner.activity.onConnectFailedDo();
        }
    }

    public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length, int track3Length,
                                  String randomNumber, String maskedPAN, String pan, String expiryDate, String cardHolderName, String mac, int track1Status,
                                  byte[] encDataForCbc, byte[] encDataForEcb) {
        UmpLog.i("onDecodeCompleted新方法被调用");
        UmpLog.i("onDecodeCompleted老方法被调用");
        // Logs the format ID, KSN, track lengths and masked PAN; the encrypted tracks, full PAN
        // and mac are not written.
        UmpLog.e("刷卡返回数据:" + new StringBuffer().append("formatID:" + formatID + "\n").append("ksn:" + ksn + "\n")
            .append("track1Length :" + track1Length + "\n").append("track2Length:" + track2Length + "\n")
            .append("track3Length:" + track3Length + "\n").append("maskedPAN :" + maskedPAN).toString());

        // Null or empty encTracks counts as a failed read. Otherwise the mac, tracks and random
        // number go into the PIN callback, and maskedPAN is passed to openPINInput.
        if (!TextUtils.isEmpty(encTracks)) {
            owner.activity.openPINInput(new CardDataCallback(this, mac, encTracks, randomNumber), maskedPAN);
        } else {
            owner.activity.updatePromptText("获取银行卡信息失败，请重试");
            owner.activity.onUswipeFailedDo("获取银行卡信息失败，请重试");
        }
    }

}
