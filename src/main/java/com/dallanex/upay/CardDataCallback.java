/*
 * Receives the PIN-entry result for one swiped card and either cancels the operation or forwards
 * the PIN, with the card data captured at swipe time, to the CSwiperHandler reached through the
 * listener.
 */
package com.dallanex.upay;

class CardDataCallback implements TextCallback {
    final CardSwipeListener outer;
    final String mac;

    /**
     * The mac is passed on unchanged with the tracks and random number.
     */
    CardDataCallback(CardSwipeListener outer, String mac, String encryptedTracks, String randomNumber) {
        this.outer = outer;
        this.mac = mac;
        this.encTracks = encryptedTracks;
        this.randomNumber = randomNumber;
    }
    final String encTracks;
    final String randomNumber;

    public void onResult(String pwd) {
        // The string "-1" means cancellation and calls cancelOpertaion instead of forwarding
        // anything.
        if ("-1".equals(pwd)) {
            outer.owner.activity.cancelOpertaion();
        } else {
            outer.owner.onPinAndTrackReceived(mac, pwd, encTracks,
                randomNumber);
        }
    }

}
