/*
 * Callbacks for a queued HttpManager request's failure or success.
 */
package com.dallanex.upay.net;

public interface NetListener {
	 public void onRequestFailure(HttpManager.QueuedRequest netRequest);
     public void onRequestSuccess(HttpManager.QueuedRequest netRequest);
}
