/*
 * Runs the sign-in and key-download chain for a card reader, and leaves device details to
 * subclasses. startSignIn either skips the network when the stored update date is today, or posts
 * a sign-in. handleSignInResult reads the reply and goes on to an IC parameter download, a
 * terminal master key request, or straight to updateWorkKey. Each HTTP step goes through
 * executeHttp with an operator class that routes the reply back to a method here, and failures are
 * reported as callback.onKeyUpdate(false). The posId stored by startSignIn is used by the later
 * requests, so startSignIn must be called first.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.bindmerchant.UmpBindDevice;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

import zenmeza.qpos.Controller.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public abstract class DeviceKeyUpdater {
    protected final Activity activity;
    public final KeyUpdateCallback callback;
    /**
     * Set by startSignIn and read by the later requests and the saved-date lookup; it is null
     * until then.
     */
    private String posId;
    /**
     * Set to 00 when sign-in is skipped; otherwise copied from the server's signResult field.
     */
    public String signResult;

    public DeviceKeyUpdater(Activity activity, KeyUpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected void signIn() {
        // Reuses the posId from the last startSignIn call; before any such call it is null.
        startSignIn(posId, "");
    }

    public abstract void updateWorkKey(String workKey);

    private void executeHttp(List requestPairs, UIThreadOperator uiOperator) {
        // Each request gets a new task, and the operator decides what happens with the reply.
        HttpPostTask httpPostTask = new HttpPostTask(this, uiOperator,
                requestPairs);
        httpPostTask.execute(new List[] { requestPairs });
    }

    /**
     * Hook for the terminal master key from message 404026; the base body ignores it.
     */
    protected void onKeyReceived(String masterKey) {
    }

    public int getDeviceType() {
        // Returning -1 here makes IcUpdateRunnable skip IC downloads unless a subclass returns
        // zero or more.
        return -1;
    }

    public static boolean isNonNegative(int a) {
        return a >= 0;
    }

    /**
     * 在数据开头加上一个字节'1'
     */
    private byte[] prependFlagByte(byte[] data) {
        // 49 is the ASCII code of '1', so for example bytes 9F 06 become 31 9F 06.
        byte[] head = { 49 };
        byte[] result = new byte[data.length + head.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(data, 0, result, head.length, data.length);
        return result;
    }

    public static String getCurrentDate() {
        Calendar instance = Calendar.getInstance();
        return new SimpleDateFormat("yyyyMMdd").format(instance.getTime());
    }

    /**
     * 将以'|'分隔的Base64数据解码并转为十六进制字符串
     */
    final String[] decodeToHexArray(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Items are split on '|' and each one is Base64-decoded, so for example two items give
            // a two-element array.
            String[] items = data.split("\\|");
            UmpLog.i("aid或者rid的个数为：" + items.length);
            if (items != null) {
                String[] hexItems = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    byte[] bytes = Base64.decode(items[i], 0);
                    // BleKeyUpdateController gets the flag byte in front of each item;
                    // PosKeyController gets the plain bytes.
                    if (this instanceof BleKeyUpdateController) {
                        UmpLog.i("当前是艾创的设备在更新，需要在其开头加一个字节");
                        hexItems[i] = util.byteArray2Hex(prependFlagByte(bytes));
                    } else if (this instanceof PosKeyController) {
                        UmpLog.i("当前是支付通的设备在更新，不需要加字节");
                        hexItems[i] = util.byteArray2Hex(bytes);
                    }
                }
                return hexItems;
            }
        }
        // Empty or null input returns null, not an empty array.
        return null;
    }

    /**
     * 根据密钥最后更新日期判断是否需要联网更新密钥
     */
    private boolean needKeyUpdate() {
        boolean need = true;
        // The saved date is keyed by posId joined with the user's mobile, so each terminal and
        // user pair has its own date.
        String lastDate = SaveDataHelp.readData(activity, this.posId
                + UserManager.getInstantce().getUserMobile());
        UmpLog.i("获取到的密钥最后更新时间:" + lastDate);
        // A missing value, or the literal text null, forces an update.
        if (!TextUtils.isEmpty(lastDate) && !"null".equals(lastDate)) {
            String today = getCurrentDate();
            try {
                // Both dates are parsed as yyyyMMdd numbers. A saved value equal to today gives 0
                // and skips the update. One from an earlier day gives 1 or more, and a later one
                // gives below 0; both force the update.
                double diff = Double.parseDouble(today)
                        - Double.parseDouble(lastDate);
                if (!(diff >= 1.0) && !(diff < 0.0)) {
                    need = false;
                }
            } catch (NumberFormatException e) {
                // An unparsable date leaves need true, so the update still runs.
                e.printStackTrace();
            }
        }
        return need;
    }

    public void startSignIn(String posId, String unuseCoord) {
        this.posId = posId;
        if (!needKeyUpdate()) {
            UmpLog.i("不需要联网更新密钥");
            // The callback fires synchronously here, before startSignIn returns.
            this.signResult = "00";
            callback.onKeyUpdate(true);
        } else {
            UmpLog.i("开始签到");
            String formatLocation = ((UmpAppliction) activity
                    .getApplicationContext()).getFormatLocation();
            UmpLog.i("拿到的地理信息" + formatLocation);
            // Sign-in uses message code 401012, and SignInOperator passes the reply to
            // handleSignInResult.
            executeHttp(
                    buildRequestPairs(posId, "401012", formatLocation),
                    new SignInOperator(this));
        }
    }

    protected boolean updateAids(String[] aids) {
        return false;
    }

    protected boolean updateRids(String[] rids) {
        return false;
    }

    public void notifyFailure() {
        // If the activity is finishing, no callback is made at all.
        if (!activity.isFinishing()) {
            notifyKeyUpdateFailed();
        }
    }

    protected void fetchTerminalKey() {
        String formatLocation = ((UmpAppliction) this.activity
                .getApplicationContext()).getFormatLocation();
        // Terminal-key request with code 404026; KeyUpdateOperator sends the reply to
        // handleSignInResponse.
        executeHttp(
                buildIcPairs(posId, "404026", formatLocation),
                new KeyUpdateOperator(this));
    }

    final void handleSignInResponse(String result) {
        if (!this.activity.isFinishing()) {
            // The tmk element is masked before the response is logged.
            UmpLog.i("签到结果:" + result.replaceAll("(?s)<tmk[^>]*>.*?</tmk>", "<tmk>******</tmk>"));
            Map retData;
            try {
                retData = HttpDataRecUtil.xmlDataToMap(result);
            } catch (Exception e) {
                notifyKeyUpdateFailed();
                e.printStackTrace();
                return;
            }
            if (retData == null) {
                notifyKeyUpdateFailed();
            } else {
                String retCode = (String) retData.get("retCode");
                // Only retCode 0000 with a non-empty tmk reaches onKeyReceived; anything else
                // fails.
                if ("0000".equals(retCode)) {
                    String masterKey = (String) retData.get("tmk");
                    UmpLog.i("终端主密钥为：" + (TextUtils.isEmpty(masterKey) ? "" : "******"));
                    if (TextUtils.isEmpty(masterKey)) {
                        notifyKeyUpdateFailed();
                    } else {
                        onKeyReceived(masterKey);
                    }
                } else {
                    notifyKeyUpdateFailed();
                }
            }
        }
    }

    public abstract ArrayList buildRequestPairs(String posId,
            String mesgCode, String currentLocation);

    protected void notifyKeyUpdateFailed() {
        this.callback.onKeyUpdate(false);
    }

    final void startIcDownload(String needIcDown, String workKey) {
        UmpLog.i("开始下载IC卡更新信息");
        String formatLocation = ((UmpAppliction) this.activity
                .getApplicationContext()).getFormatLocation();
        UmpLog.i("拿到的地理信息" + formatLocation);
        // Message 404024 with mesgCode 39 plus the flag, so flag 1 gives 391; ReportSubmitListener
        // then handles the reply.
        ArrayList requestPairs = HttpDataReqUtil.getReqPairs(
                "404024",
                new String[][] { { "posId", this.posId },
                        { "OSType", "AND" }, { "appType", "PER" },
                        { "traceNo", GlobalUtil.getPostRpid() },
                        { "posLocation", formatLocation },
                        { "mesgCode", "39" + needIcDown } });

        executeHttp(requestPairs, new ReportSubmitListener(this,
                workKey, needIcDown));
    }

    public void handleSignInResult(String result) {
        if (!this.activity.isFinishing()) {
            // Masks workKey the same way before logging.
            UmpLog.i("签到结果" + result.replaceAll("(?s)<workKey[^>]*>.*?</workKey>", "<workKey>******</workKey>"));
            Map retData;
            try {
                retData = HttpDataRecUtil.xmlDataToMap(result);
            } catch (Exception e) {
                notifyKeyUpdateFailed();
                e.printStackTrace();
                return;
            }
            if (retData == null) {
                UmpLog.e("签到网络数据下载出错");
                callback.onKeyUpdate(false);
            } else {
                String retCode = (String) retData.get("retCode");
                // A randomNumber, when present, is saved for this terminal whatever the retCode
                // is.
                String randomNumber = (String) retData.get("randomNumber");
                if (randomNumber != null)
                    SwipeKeyHelper.saveTerminalData(this.posId, randomNumber,
                            this.activity);
                this.signResult = ((String) retData.get("signResult"));
                if ("0000".equals(retCode)) {
                    String workKey = (String) retData.get("workKey");
                    String isIcDown = (String) retData.get("isIcDown");
                    // SwipeKeyHelper may go on without a work key; other subclasses fail on an
                    // empty one.
                    if ((TextUtils.isEmpty(workKey))
                            && (!(this instanceof SwipeKeyHelper))) {

                        notifyKeyUpdateFailed();
                    } else {
                        // The IC branch or the work-key load runs on a new thread.
                        new Thread(new IcUpdateRunnable(this, isIcDown,
                                workKey)).start();
                    }
                } else if ("001100Z2".equals(retCode)) {
                    UmpLog.i("发送注册交易，获取终端主密钥");
                    fetchTerminalKey();
                } else {
                    notifyKeyUpdateFailed();
                }
            }
        }
    }

    public abstract void sendBindRequest(String traceNo, String posId,
            String posLocation, String mac, UmpBindDevice bindDevice);

    public void postToUi(String traceNo, String posId, String posLocation,
            String mac) {
        // Bind requests are posted to the UI thread through BindDeviceRunnable.
        this.activity.runOnUiThread(new BindDeviceRunnable(this, traceNo,
                posId, posLocation, mac));
    }

    /**
     * 上送IC卡更新AID与RID情况
     *
     */
    public void uploadAidRid(String needIcDown) {
        UmpLog.i("准备开始上送IC卡AID与RID更新情况信息");
        String formatLocation = ((UmpAppliction) this.activity
                .getApplicationContext()).getFormatLocation();
        // Same message as startIcDownload but with mesgCode 38 plus the flag; ReturnLogListener
        // receives the reply.
        ArrayList requestPairs = HttpDataReqUtil.getReqPairs(
                "404024",
                new String[][] { { "posId", this.posId },
                        { "OSType", "AND" }, { "appType", "PER" },
                        { "traceNo", GlobalUtil.getPostRpid() },
                        { "posLocation", formatLocation },
                        { "mesgCode", "38" + needIcDown } });
        UmpLog.i("新线程开始上送IC卡AID与RID更新情况信息");
        executeHttp(requestPairs, new ReturnLogListener(this));
    }

    public ArrayList buildIcPairs(String posId, String mesgCode,
            String currentLocation) {
        // Hook for the 404026 request pairs used by fetchTerminalKey.
        return null;
    }

    public void handleAidRidResult(String response, String workKey, String needIcDown) {
        Map retData;
        try {
            retData = HttpDataRecUtil.xmlDataToMap(response);
        } catch (Exception e) {
            UmpLog.i("解析IC卡更新aid和rid的返回报文报文时错误！");
            // A parse error fails the update before any AID or RID work starts.
            notifyKeyUpdateFailed();
            e.printStackTrace();
            return;
        }
        AidRidOperator operator = new AidRidOperator(this, needIcDown, workKey);
        // AidRidUpdateTask gets the parsed map; the operator carries the flag and work key needed
        // for the next steps.
        new AidRidUpdateTask(this, operator).execute(new Map[] { retData });
    }
}
