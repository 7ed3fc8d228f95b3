/*
 * Runs an IC script rewrite for an IcRewriter as an AsyncTask. On the worker thread it hands the
 * Base64 form of icData to the chosen device handler. It then copies request fields from
 * extraParams into the owner and computes a MAC through the handler. Back on the UI thread, a true
 * result starts the result upload with retry, and false reports rewrite failure at once.
 */
package com.dallanex.upay.swipe;

import android.os.AsyncTask;

import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

class ScriptRewriteTask extends AsyncTask {
    final IcRewriter owner;

    ScriptRewriteTask(IcRewriter owner) {
        this.owner = owner;
    }

    protected Boolean doRewrite(String... params) {
        boolean result = true;
        String scriptDataStr = Base64.encode(owner.icData);
        // 执行IC卡脚本回写--- 配置对应设备操作句柄,并解析应答结果
        owner.scriptResult = owner.scriptHandler.executeIcScript(
                owner.scriptKey, scriptDataStr, owner.rewriteType);
        UmpLog.i("脚本回写的结果是：" + String.valueOf(owner.scriptResult));
        // A null script result ends the task as failed before any owner fields are filled.
        if (owner.scriptResult == null) {
            result = false;
        } else {
            owner.posId = (String) owner.extraParams.get("posId");
            owner.enTrack = (String) owner.extraParams.get("enTrack");
            owner.merId = (String) owner.extraParams.get("merId");
            String singleTradeTime = (String) owner.extraParams.get("tradeTime");
            // A fresh trace number is taken for each rewrite; retries reuse it because they read
            // the stored field.
            owner.traceNo = GlobalUtil.getPostRpid();
            owner.refNo = (String) owner.extraParams.get("refNo");
            owner.posLocation = (String) owner.extraParams
                    .get("posLocation");
            owner.posInputType = (String) owner.extraParams
                    .get("posInputType");
            // Six zeros, then the earlier trace number, then the trade time: traceNo 000123 and
            // tradeTime T1 give 000000000123T1.
            owner.orignTradeNo = "000000"
                    + (String) owner.extraParams.get("traceNo")
                    + singleTradeTime;
            owner.cardSerial = (String) owner.extraParams.get("cardSerial");
            owner.macData = SwipeCmd.getMacString("",
                    owner.posLocation, owner.traceNo, owner.posId, "");
            owner.mac = owner.scriptHandler.encryptData(owner.macData);
            UmpLog.i("计算所得的mac为：" + owner.mac);
            result = owner.mac != null; // mac为空则失败
        }
        return result;
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // 执行向后台服务器状态同步---发送结果通知
            owner.sendResultWithRetry();
        } else {
            // 回写或mac计算失败---直接通知结果
            owner.notifyRewriteFailed();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRewrite((String[]) params);
    }


    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
