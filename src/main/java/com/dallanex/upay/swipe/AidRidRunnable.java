/*
 * Loads the work key held by an AidRidOperator on that operator's updater, on its own thread.
 */
package com.dallanex.upay.swipe;

class AidRidRunnable implements Runnable {
    final AidRidOperator owner;

    AidRidRunnable(AidRidOperator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.updateWorkKey(owner.workKey);
    }
}
