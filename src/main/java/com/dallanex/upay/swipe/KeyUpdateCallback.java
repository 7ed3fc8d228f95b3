/*
 * Receives a single true or false when a DeviceKeyUpdater's key update ends.
 */
package com.dallanex.upay.swipe;

/**
 * 密钥下载回调
 */
public interface KeyUpdateCallback {
    void onKeyUpdate(boolean successful);
}
