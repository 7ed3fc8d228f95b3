/*
 * Reads the card reader's KSN on its own thread and reports through the activity's deviceListener
 * whether a usable reader answered, touching the reader only if threadRunning is set on entry.
 * swiperConnected is true only while the read and the report run. threadRunning is cleared at the
 * end in every case, so a second run does nothing unless the flag is set again.
 */
package com.dallanex.upay;

import android.text.TextUtils;

import com.dallanex.upay.util.GlobalUtil;

class ReadKsnThread extends Thread {
    final CSwiperHandler owner;

    ReadKsnThread(CSwiperHandler owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.threadRunning) {
            owner.swiperConnected = true;

            String ksn = "";
            try {
                // An exception during the read leaves ksn empty, which reports -1.
                ksn = GlobalUtil.formateKsn(owner.swiper.getKSN());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(ksn)) {
                owner.activity.deviceListener.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
            } else {
                owner.activity.deviceType = SwipeBaseActivity.INPUTTYPE_NOPASSWORD;
                owner.activity.deviceListener.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_WITHOUTPWD);
                // The formatted KSN is passed to onGetTerIdDo with an empty second argument.
                owner.activity.onGetTerIdDo(ksn, "");
            }
            owner.swiperConnected = false;
            owner.logger.error("" + ksn);
        }
        owner.threadRunning = false;
    }
}
