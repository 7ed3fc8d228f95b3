/*
 * Extends the command state listener with callbacks that deliver terminal id and serial, encrypted
 * track, PIN and MAC strings.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.CommandStateChangedListener;

public interface SwipeCommandListener extends CommandStateChangedListener {
    public void onGetTerlId(String terminalId, String tSN);

    public void onGetEnTrack(String enTrack);

    public void onGetPSAMPIN(String pin);

    public void onGetMac(String mac);
}
