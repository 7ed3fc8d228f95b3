package com.dallanex.upay;

import android.text.TextUtils;

import com.dallanex.upay.util.GlobalUtil;

class ReadKsnThread extends Thread {
    final CSwiperHandler owner;

    ReadKsnThread(CSwiperHandler owner) {
        this.owner = owner;
    }

    public void run() {
        // If threadRunning was already cleared, for example by onDeviceUnplugged, the only step
        // taken is clearing it again.
        if (owner.threadRunning) {
            // swiperConnected stays true only while the KSN is read and reported.
            owner.swiperConnected = true;

            String mKsn = "";
            try {
                // An exception during the read leaves mKsn empty, which reports -1.
                mKsn = GlobalUtil.formateKsn(owner.swiper.getKSN());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (TextUtils.isEmpty(mKsn)) {
                owner.activity.deviceListener.onCheckResult(-1);
            } else {
                owner.activity.deviceType = "2";
                owner.activity.deviceListener.onCheckResult(2);
                owner.activity.onGetTerIdDo(mKsn, "");
            }
            owner.swiperConnected = false;
            owner.logger.error("" + mKsn);
        }
        // Cleared on every path out of run().
        owner.threadRunning = false;
    }
}
