/*
 * Status listener given to the second device type's handler when an IcRewriter is built. Every
 * callback, from status codes to plug, data and remote-device events, is accepted and discarded.
 */
package com.dallanex.upay.swipe;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

class BtStatusListener implements StatusListener {
    final IcRewriter owner;

    BtStatusListener(IcRewriter owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(int iStatus) {
        // The switch has only a default branch, so every status code falls through with no effect.
        switch (iStatus) {
            default:
                break;
        }
    }

    @Override
    public void LocalBTNameChanged(String name) {

    }

    @Override
    public void onCommTimeConsuming(long time) {

    }

    @Override
    public void onConnTimeConsuming(long time) {

    }

    @Override
    public void onPlug(boolean plugged) {

    }

    @Override
    public void onReceiveData(String data) {

    }

    @Override
    public void onSendData(String data) {

    }

    @Override
    public void RemoteBTDevice(DeviceBean device) {

    }
}
