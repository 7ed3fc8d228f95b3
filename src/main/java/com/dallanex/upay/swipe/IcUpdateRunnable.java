package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.UmpLog;

class IcUpdateRunnable implements Runnable {
    final DeviceKeyUpdater owner;
    final String needIcDown;
    final String workKey;

    IcUpdateRunnable(DeviceKeyUpdater owner, String isIcDown, String workKey) {
        this.owner = owner;
        this.needIcDown = isIcDown;
        this.workKey = workKey;
    }

    @Override
    public void run() {
        if ((TextUtils.isEmpty(needIcDown))
                || (!DeviceKeyUpdater.isNonNegative(owner.getDeviceType()))) {
            owner.onDeviceResult(workKey);
        } else {
            UmpLog.i("支持IC卡操作的设备类型");
            owner.startIcDownload(needIcDown, workKey);
        }
    }
}
