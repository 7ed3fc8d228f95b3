package com.dallanex.upay;

import android.content.Intent;

/**
 * Passes the card reader's onActivityResult arguments back to the calling activity.
 */
public interface SwipeResultInfo {
    /**
     * 用于将刷卡器返回的onActivityResult接口传给上一级的Activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onSwipeResult(int requestCode, int resultCode, Intent data);
}
