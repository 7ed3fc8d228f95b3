/*
 * Handles the two-flag result of an AID/RID update for a DeviceKeyUpdater. If both flags are true,
 * the outcome is reported to the server and the work key is then loaded; anything else reports
 * key-update failure.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

/**
 * 处理RID和AID更新后的结果
 *
 */
class AidRidOperator implements UIThreadOperator {
    final DeviceKeyUpdater owner;
    final String needIcDown;
    final String workKey;

    AidRidOperator(DeviceKeyUpdater owner, String needIcDown, String workKey) {
        this.owner = owner;
        this.needIcDown = needIcDown;
        this.workKey = workKey;
    }

    public void handleAidRidUpdate(Boolean[] values) {
        // A null array, or one of any length other than two, counts as failure instead of being
        // indexed.
        if (values == null || 2 != values.length) {
            UmpLog.i("更新aid和rid后的结果boolean数组不正确！");
            owner.notifyKeyUpdateFailed();
            return;
        }
        if (values[0].booleanValue() && values[1].booleanValue()) {
            UmpLog.i("更新IC卡RID和AID成功");
            // 上送更新RID与AID状况
            owner.uploadAidRid(needIcDown);
            // The report in uploadAidRid runs as its own HTTP task, so the work-key load does not
            // wait for it.
            new Thread(new AidRidRunnable(this)).start();
        } else {
            owner.notifyKeyUpdateFailed();
        }
    }

    @Override
    public void runAfter(Object s) {
        handleAidRidUpdate((Boolean[]) s);
    }
}
