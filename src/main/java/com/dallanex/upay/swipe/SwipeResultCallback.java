/*
 * Single-method callback that receives an integer result code.
 */
package com.dallanex.upay.swipe;

public interface SwipeResultCallback {
    void onResult(int result);
}
