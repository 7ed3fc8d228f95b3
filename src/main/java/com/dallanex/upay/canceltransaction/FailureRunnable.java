/*
 * Runs on the handler after a failed request. It closes the progress dialog and, for the cancel
 * request (id 1), shows the failure screen with a network-error message.
 */
package com.dallanex.upay.canceltransaction;

import com.dallanex.upay.net.HttpManager.QueuedRequest;

class FailureRunnable implements Runnable {
	private final DallanexCancelTransaction transaction;
	final QueuedRequest request;

	FailureRunnable(DallanexCancelTransaction transaction, QueuedRequest request) {
		this.transaction = transaction;
		this.request = request;
	}

	@Override
	public void run() {
		transaction.dismissProgress();
		switch (request.requestId) {
		case 1:
			this.transaction.showResult(
					DallanexCancelTransaction.RESULT_FAILED, "网络错误，请求失败!");
			break;
		}
	}
}
