/*
 * Receives card reader events and routes them to the activity held by the SwipeCmdHandler owner.
 * While the activity's isCheckDeviceing flag is set, error, timeout, absence and terminal-id
 * events become a single device check result through notifyResult. Otherwise they update the
 * prompt text and call the activity's failure handlers. Card track data, MAC and PIN results are
 * passed on to the activity or owner for the next step of the transaction.
 */
package com.dallanex.upay;

import android.app.Service;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dallanex.upay.swipe.SwipeCommandListener;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.CardFlushView;

/**
 * 到刷卡器的回调接口实现类
 * 
 */
class SwipeCallbackImpl implements SwipeCommandListener {

    /**
     * Set by the first notifyResult call, and nothing here resets it. Each instance therefore
     * reports at most one check result, and another check needs a new instance.
     */
    private boolean resultSent;

    // 设备检查结果只回调一次
    private void notifyResult(int code) {
        if (resultSent) {
            UmpLog.i("已经返回过结果了");
            return;
        }
        resultSent = true;
        owner.activity.deviceListener.onCheckResult(code);
    }

    @Override
    public void OnConnectErr() {
        // During a device check, a connection error counts as a failed check. Outside a check, the
        // user is told to retry only when the owner has a swipe command.
        if (owner.activity.isCheckDeviceing) {
            UmpLog.i("OnConnectErr");
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
        } else {
            if(owner.swipeCmd!=null){
                owner.activity.updatePromptText("连接设备失败，请重试");
                owner.activity.onConnectFailedDo();
            }
        }
    }

    @Override
    public void OnDevicePlug() {
        owner.activity.updatePromptText("正在检查设备...");
    }

    @Override
    public void OnDeviceUnPlug() {
    }

    @Override
    public void OnTimeout() {
        if (owner.activity.isCheckDeviceing) {
            UmpLog.i("OnTimeout为空");
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
        } else {
            if (owner.swipeCmd != null) {
                owner.activity.updatePromptText("设备连接超时，请重试");
                owner.activity.onConnectFailedDo();
            }
        }
    }

    @Override
    public void OnWaitingOper() {
        // The hint is written to the static CardFlushView field before the prompt update, so
        // anything that reads that field sees the new text.
        CardFlushView.STRING_HINTCARD = "请刷卡";
        owner.activity.updatePromptText(CardFlushView.STRING_HINTCARD);
        Vibrator vib = (Vibrator) owner.activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Durations are in milliseconds and alternate off and on: wait 0, vibrate 100, pause 200,
        // vibrate 300. An index of -1 plays the pattern once.
        long[] pattern = {0, 100, 200, 300}; // OFF/ON/OFF/ON...
        vib.vibrate(pattern, -1);// 不重复

        Message msg = owner.activity.messageHandler.obtainMessage();
        msg.what = 3;
        owner.activity.messageHandler.sendMessage(msg);
    }

    @Override
    public void OnNoAck() {
    }

    @Override
    public void onGetCardNo(String cardNo) {
        UmpLog.e(owner.tag, "caard:" + cardNo);
    }

    @Override
    public void onGetTerlId(String terminalId, String psamId) {
        // An empty id fails the check only while a check is running. Every other case, including
        // an empty id outside a check, is reported as DEVICE_TYPE_WITHPWD and passed to
        // onGetTerIdDo. That call still runs even after a result has already been sent.
        if (TextUtils.isEmpty(terminalId) && owner.activity.isCheckDeviceing) {
            UmpLog.i("onGetTerlId为空");
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
        } else {
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_WITHPWD);
            owner.activity.onGetTerIdDo(terminalId, psamId);
        }
    }

    @Override
    public void onGetEnTrack(String trackDataString) {
        owner.activity.onGetEnTrackDo(trackDataString);
    }

    @Override
    public void onGetKsn(String ksn) {
    }

    @Override
    public void onGetMac(String mac) {
        owner.activity.onGetMacDo(mac);
    }

    @Override
    public void OnDevicePresent() {
        owner.activity.OnDevicePresentDo();
    }

    @Override
    public void OnDeviceUnPresent() {
        // During a check, a missing device is reported as DEVICE_TYPE_UNPLUG rather than as a
        // generic error.
        if (owner.activity.isCheckDeviceing) {
            UmpLog.i("OnDeviceUnPresent");
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_UNPLUG);
        } else {
            owner.activity.updatePromptText("未插入刷卡器，请重试");
            owner.activity.onFailedRetryDo("未插入刷卡器，请重试");
        }
    }

    @Override
    public void OnWaitingcard() {
        owner.activity.updatePromptText("请快速刷卡");
    }

    @Override
    public void OnPrinting() {
    }

    @Override
    public void OnWaitingPin() {
        owner.activity.updatePromptText("请输入支付密码");
    }

    @Override
    public void OnKeyError() {
        owner.activity.updatePromptText("按键错误，请重试");
    }

    @Override
    public void OnCheckCRCErr() {
        if (owner.activity.isCheckDeviceing) {
            UmpLog.i("OnCheckCRCErr");
            notifyResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
        } else {
            owner.activity.updatePromptText("双向校验失败，请插入U刷专用刷卡器");
            owner.activity.onUswipeFailedDo("双向校验失败，请插入U刷专用刷卡器");
        }
    }

    @Override
    public void onGetPSAMPIN(String pin) {
        owner.activity.cardPin = pin;
        // The pin is stored and put into dataBack even when it is empty, and sendMac is called in
        // both cases.
        owner.activity.dataBack.putExtra("pin", owner.activity.cardPin);
        if (TextUtils.isEmpty(pin)) {
            UmpLog.e(owner.tag, "pin获取失败");
        } else {
            UmpLog.e(owner.tag, "pin获取成功");
        }
        owner.sendMac(pin);
    }

    @Override
    public void onError(int errorId, String errorMessage) {
    }

    @Override
    public void onWaitingOper() {
    }

	@Override
	public void onICWaitingOper() {		
	}

    final SwipeCmdHandler owner;

    SwipeCallbackImpl(SwipeCmdHandler owner) {
        this.owner = owner;
        resultSent = false;
    }

}
