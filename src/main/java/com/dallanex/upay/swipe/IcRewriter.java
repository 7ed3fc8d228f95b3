/*
 * Drives the write-back of an issuer script to an IC card and reports the outcome to the server.
 * The constructor picks a device handler by type and creates a controller for HTTP. startRewrite
 * then runs a ScriptRewriteTask, which fills this object's package fields and computes a MAC. The
 * outcome is uploaded through sendResultWithRetry. Its request ends in onRequestSuccess or
 * onRequestFailure, which either finish through the callback or try again until the retry limit is
 * passed.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.text.TextUtils;

import com.dallanex.upay.data.IcScriptResultBean;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * IC卡脚本回写处理
 */
public class IcRewriter implements NetListener {
    private Activity activity; // 上下文环境实例
    private IcReWriteCallback callback;// 回调监听对象
    private UmpHttpController httpController;// http请求控制对象
    String merId;// 商户编号
    String posId;// 终端编号
    String traceNo;// 系统交易流水号
    /**
     * MAC over macData, computed by the device handler; the task treats null as failure.
     */
    String mac;
    /**
     * Built by the task from location, trace number and terminal id before it is encrypted into
     * mac.
     */
    String macData;
    String enTrack;// 磁道信息
    String posLocation;// 地理位置
    String posInputType;
    String orignTradeNo;// 原始交易流水号
    String cardSerial;// 卡片序列号
    String refNo;// 参考号
    private String tradeTime;// 交易时间
    Map extraParams;

    // 脚本回写结果
    IcScriptResultBean scriptResult;
    // 脚本回写需要的参数
    int rewriteType;
    /**
     * Holds at most the last two characters of the key passed to startRewrite.
     */
    String scriptKey;
    // 需要回写的数据
    byte[] icData;
    private int retryCount = 0;// 当前次数
    private int maxRetry = 0;// 设置重复次数

    // 设备操作控制句柄(实例)---统一调用接口
    SwipeDeviceApi scriptHandler;

    /**
     * 上送的IC卡数据
     */
    private String sendIcData;
    /**
     * 0 and 1 select the two known handlers; any other value fails the rewrite during
     * construction.
     */
    private int deviceType;

    /**
     * 构造方法
     * 
     * @param ctx
     * @param callback
     */
    public IcRewriter(Activity ctx, IcReWriteCallback callback, String sendIcData,
            int deviceType) {
        this.activity = ctx;
        this.callback = callback;
        this.sendIcData = sendIcData;
        this.deviceType = deviceType;
        // Runs before httpController exists, so an unknown type fires onIcReWriteFailed from
        // inside the constructor and leaves scriptHandler null.
        chooseDevice();
        httpController = new UmpHttpController(ctx, this);
    }

    private void chooseDevice() {
        if (deviceType == 0) {
            UmpLog.i("当前连接的是艾创的设备");
            connectAiChuangDevice();
        } else if (1 == deviceType) {
            UmpLog.i("当前连接的是支付通的设备");
            connectQposDevice();
        } else {
            UmpLog.i("当前连接的设备既不是艾创的，也不是支付通的，直接报回写失败吧！");
            notifyRewriteFailed();
        }
    }

    /**
     * 连接艾创的设备
     */
    private void connectAiChuangDevice() {
        scriptHandler = new BleSwipeDevice();
        BtCommListener communicationListener = new BtCommListener(this);
        scriptHandler.init(activity, communicationListener);
    }

    /**
     * 连接支付通的设备
     */
    private void connectQposDevice() {
        scriptHandler = new PosManageSwipeDevice();
        BtStatusListener statusListener = new BtStatusListener(this);
        scriptHandler.init(activity, statusListener);
    }

    /*
     * 回写失败，通知结果
     */
    final void notifyRewriteFailed() {
        callback.onIcReWriteFailed();
    }

    final void sendResultWithRetry() {
        // With both counters at zero, only one upload is made. The first call sends and raises
        // retryCount to 1; the next call sees 1 > 0 and reports failure.
        if (retryCount > maxRetry) {
            // 回写失败回调
            notifyRewriteFailed();
            UmpLog.i("开始上送次数超过限制:" + maxRetry);
            return;
        }
        UmpLog.i("开始上送结果通知" + mac);

        sendRewriteResult(posId, mac, traceNo, orignTradeNo, posLocation,
                posInputType, tradeTime, cardSerial, refNo, enTrack, merId);
        // Counted after the request is queued; the response callbacks come back here for the next
        // attempt.
        retryCount++;
    }

    /**
     * 发送回写结果到后台接口
     * 
     * @param posId
     * @param mac
     * @param traceNo
     * @param orignTradeNo
     * @param posLocation
     * @param posInputType
     * @param tradeTime
     * @param cardSerial
     * @param refNo
     * @param enTrack
     * @param merId
     */
    public void sendRewriteResult(final String posId, final String mac,
            final String traceNo, final String orignTradeNo,
            final String posLocation, final String posInputType,
            final String tradeTime, final String cardSerial,
            final String refNo, final String enTrack, String merId) {
        // Message 404025 carries the transaction identity plus the script outcome fields from
        // scriptResult. The task has set scriptResult non-null whenever this is reached through
        // sendResultWithRetry.
        ArrayList httpParms = HttpDataReqUtil.getReqPairs(
                "404025",
                new String[][] { { "cardSerial", cardSerial },
                        { "tradeProcCode", "000000" },
                        { "posLocation", posLocation }, { "refNo", refNo },
                        { "posInputType", posInputType }, { "posId", posId },
                        { "traceNo", traceNo }, { "OSType", "AND" },
                        { "appType", "PER" }, { "fundType", "156" },
                        { "mac", mac },
                        { "orignTradeNo", orignTradeNo },
                        { "enTrack", enTrack }, { "merId", merId },
                        { "icRewriteReslut", scriptResult.icRewriteReslut },
                        { "sendIcData", sendIcData },
                        { "reWriteIcData", scriptResult.icResult55 } });
        httpController.httpRequest(122318, httpParms);
    }

    /**
     * 开始执行脚本回写，scriptKey只保留最后两位
     */
    public void startRewrite(String scriptKey, byte[] icData,
            Map extraParams, int rewriteType) {
        this.extraParams = extraParams;
        // For example, key ABCD keeps CD; keys that are two characters or shorter, empty or null
        // pass through unchanged.
        this.scriptKey = (!TextUtils.isEmpty(scriptKey) && scriptKey.length() > 2) ? scriptKey
                .substring(scriptKey.length() - 2, scriptKey.length())
                : scriptKey;
        this.icData = icData;
        this.rewriteType = rewriteType;
        // The task runs the script on a worker thread and continues on the UI thread.
        new ScriptRewriteTask(this).execute(new String[0]);
    }

    @Override
    public void onRequestSuccess(QueuedRequest request) {
        // Responses that arrive after the activity starts finishing are dropped, with no callback
        // and no retry.
        if (!activity.isFinishing()) {
            String retData = (String) request.result;
            UmpLog.i(retData);
            try {
                String retCode = HttpDataRecUtil.getRetCode(
                        request.result.toString(), "retCode");
                if ("0000".equals(retCode)) {
                    // 结果通知上送成功
                    httpController.closeWaiteDialog();
                    callback.onIcReWriteSuccess("");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 上送未成功，重新发送结果通知
            sendResultWithRetry();
        }
    }

    @Override
    public void onRequestFailure(QueuedRequest request) {
        if (!activity.isFinishing()) {
            // A transport failure counts as one attempt, just like a reply other than 0000.
            sendResultWithRetry();
        }
    }
}
