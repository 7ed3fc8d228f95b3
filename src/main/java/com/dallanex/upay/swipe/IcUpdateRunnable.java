/*
 * Decides, on a background thread, whether sign-in continues with an IC parameter download or goes
 * straight to loading the work key.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.util.UmpLog;

class IcUpdateRunnable implements Runnable {
    final DeviceKeyUpdater owner;
    final String needIcDown;
    final String workKey;

    IcUpdateRunnable(DeviceKeyUpdater owner, String needIcDown, String workKey) {
        this.owner = owner;
        this.needIcDown = needIcDown;
        this.workKey = workKey;
    }

    @Override
    public void run() {
        // An empty isIcDown flag, or a device type below zero such as the base class's -1, skips
        // the download.
        if ((TextUtils.isEmpty(needIcDown))
                || (!DeviceKeyUpdater.isNonNegative(owner.getDeviceType()))) {
            owner.updateWorkKey(workKey);
        } else {
            UmpLog.i("支持IC卡操作的设备类型");
            owner.startIcDownload(needIcDown, workKey);
        }
    }
}
