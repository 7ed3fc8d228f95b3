/*
 * Runs on the handler after a request returns. It closes the progress dialog, then for the cancel
 * request (id 1) reads retCode from the response and shows the matching result screen.
 */
package com.dallanex.upay.canceltransaction;

import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.util.HttpDataRecUtil;

class SuccessRunnable implements Runnable {

	final DallanexCancelTransaction transaction;
	final QueuedRequest request;

	SuccessRunnable(DallanexCancelTransaction transaction, QueuedRequest request) {
		this.transaction = transaction;
		this.request = request;
	}

	@Override
	public void run() {
		transaction.dismissProgress();
		switch (request.requestId) {
		case 1:
			try {
				String retCode = (String) HttpDataRecUtil.getRetCode(
						request.result.toString(),
						"retCode");
				// Only retCode "0000" counts as success; any other code shows the failed screen
				// with the response's retMsg.
				if ("0000".equals(retCode)) {
					this.transaction.showResult(
							DallanexCancelTransaction.RESULT_SUCCESS, null);
				} else {
					// 操作失败
					String retMsg = (String) HttpDataRecUtil.getRetCode(
							request.result.toString(),
							"retMsg");
					this.transaction.showResult(
							DallanexCancelTransaction.RESULT_FAILED, retMsg);
				}

			} catch (Exception e) {
				// An exception while reading the response still ends on the failed screen, with a
				// generic message.
				this.transaction.showResult(
						DallanexCancelTransaction.RESULT_FAILED, "服务器返回数据出错");
				e.printStackTrace();
			}
			break;
		}
	}
}
