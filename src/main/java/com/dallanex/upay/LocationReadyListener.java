/*
 * One-shot callback that LocationReceiver fires after it stores a location fix.
 */
package com.dallanex.upay;

/**
 * 定位成功之后的监听回调接口
 *
 */
public interface LocationReadyListener {
    void onLocationReady();
}
