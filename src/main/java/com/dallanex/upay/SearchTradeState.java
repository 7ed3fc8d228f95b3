/*
 * Sends a last-transaction status query as soon as it is constructed; the response reaches the
 * given NetListener under request ID 435.
 */
package com.dallanex.upay;

import android.content.Context;

import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

public class SearchTradeState {

	/**
	 *  最后一笔交易查询*/
	public static final int REQUEST_ID_SEARCHTRADESTATE = 435;

	public SearchTradeState(Context context, String merId, String cardId,
			String posId, String prevTraceNo, NetListener listener) {
		UmpLog.i("发起最后一笔交易查询");
		UmpHttpController controller = new UmpHttpController(context, listener);
		// traceNo is a fresh value from GlobalUtil.getPostRpid, while prevTraceNo is passed in by
		// the caller.
		controller
				.httpRequest(
						REQUEST_ID_SEARCHTRADESTATE,
						HttpDataReqUtil.getReqPairs(
								"401008",
								new String[][] { { "merId", merId },
										{ "cardId", cardId },
										{ "posId", posId },
										{ "traceNo", GlobalUtil.getPostRpid() },
										{ "prevTraceNo", prevTraceNo } }));

	}
}
