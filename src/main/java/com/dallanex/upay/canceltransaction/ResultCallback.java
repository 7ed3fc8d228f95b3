/*
 * Receives the RESULT_SUCCESS or RESULT_FAILED string just before the result screen is pushed.
 */
package com.dallanex.upay.canceltransaction;

public interface ResultCallback {

    public void onResult(String result);

}
