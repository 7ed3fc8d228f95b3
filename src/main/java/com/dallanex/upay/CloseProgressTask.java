/*
 * Runnable that calls closeProgress on the activity behind the TerminalCallback it is given.
 */
package com.dallanex.upay;

class CloseProgressTask implements Runnable {
    final TerminalCallback listener;

    CloseProgressTask(TerminalCallback listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.closeProgress();
    }
}
