/*
 * Receives the outcome of an IcRewriter: either a success message string or a failure.
 */
package com.dallanex.upay.swipe;

/**
 * IC卡回写操作完成后回调接口
 */
public interface IcReWriteCallback {
    void onIcReWriteSuccess(String respMsg);

    void onIcReWriteFailed();
}
