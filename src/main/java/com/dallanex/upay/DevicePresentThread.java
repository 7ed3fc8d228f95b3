/*
 * Runs the activity's OnDevicePresentDo on its own thread for BleSwipeDevice.detectDevice.
 */
package com.dallanex.upay;

class DevicePresentThread extends Thread {
    private final BleSwipeDevice device;

    DevicePresentThread(BleSwipeDevice owner) {
        device = owner;
    }

    public void run() {
        device.activity.OnDevicePresentDo();
    }
}
