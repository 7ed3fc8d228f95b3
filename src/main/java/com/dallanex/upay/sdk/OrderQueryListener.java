/*
 * Sends a 403001 order query with request id 789, built from the merchant, terminal, trace,
 * location and mac values that init stores just before it calls sendQueryRequest. When uposType is
 * "2", it also adds a dataDigest signed over the stored terminal data. Responses come back to this
 * same listener. On success, the raw result string is handed to the swipe activity as the
 * "queryresult" extra with RESULT_OK. On failure, a prompt or toast is shown, but only while the
 * host activity is not finishing.
 */
package com.dallanex.upay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.swipe.SwipeKeyHelper;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SignEncodeUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络响应监听类， 处理网络请求返回来的数据，1.分析错误2.分析正确
 * 
 * @FileName OrderQueryListener.java
 */
public class OrderQueryListener implements NetListener {

	private String orderId;

	private String merId;

	private SwipeBaseActivity swipeActivity;

	private Activity hostActivity;

	private String extraText = "";

	private boolean autoRetry = true;

	private String posId;

	private String mac;

	private String traceNo;

	private Map extraParams = new HashMap();

	private int retryCount = 0;

	private String posLocation;

	private String uposType;

	public OrderQueryListener(SwipeBaseActivity target) {
		swipeActivity = target;
		hostActivity = target;
	}

	/**
	 * 验证参数
	 */
	private boolean isValid(String orderId, String merId) {
		return true;
	}

	/**
	 * 发送查询请求
	 */
	public void sendQueryRequest() {
		// A null or empty orderId is sent as "", so the parameter array never carries a null order
		// id.
		if (TextUtils.isEmpty(orderId)) {
			orderId = "";
		}
		UmpHttpController queryController = new UmpHttpController(
				swipeActivity, this);
		String[][] params = { { "merId", merId }, { "posId", posId },
				{ "traceNo", traceNo }, { "OSType", "AND" },
				{ "appType", "PER" },
				{ "posLocation", posLocation }, { "orderId", orderId },
				{ "mac", mac }, { "uposType", uposType } };
		// Only uposType "2" gets the digest; the digest uses posId, traceNo, posLocation, merId,
		// three empty fields and the terminal data loaded for posId.
		if("2".equals(uposType)){
			String termData = SwipeKeyHelper.loadTerminalData(posId, swipeActivity);
			String digest = SignEncodeUtil.getWaitDigestStr(swipeActivity,
					posId, traceNo, posLocation, merId, "", "", "",
					termData);
			params = GlobalUtil.unite(new String[][]{{"dataDigest",digest}},params);
		}
		
		ArrayList reqdata = HttpDataReqUtil.getReqPairs(
				"403001", params);
		queryController.httpRequest(789, reqdata);
	}

	/**
	 * 初始化查询参数，校验通过后发送查询请求
	 * @param mac mac地址，可为null
	 */
	public void init(String orderId, String merId, String posId, String mac,
			String posLocation, String traceNo, String uposType) {
		this.orderId = orderId;
		this.posId = posId;
		this.merId = merId;
		this.mac = mac;
		this.posLocation = posLocation;
		this.traceNo = traceNo;
		this.uposType = uposType;
		if (isValid(orderId, merId)) {
			sendQueryRequest();
		}
	}

	@Override
	public void onRequestFailure(QueuedRequest qr) {
		if (hostActivity != null && !hostActivity.isFinishing()) {
			// Id 87 is the signature image request that SignImageLoader.requestSignImage sends;
			// any other id, such as this class's own 789 query, updates the swipe prompt instead.
			if (qr.requestId == 87) {
				GlobalUtil.showToast(hostActivity, "签名因网络原因下载失败");
			} else {
				swipeActivity.updatePromptText("查询失败，网络不稳定请重试");
			}
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest qr) {
		// Nothing is done while the host is finishing or gone, so no result is set on an activity
		// that is closing.
		if (hostActivity == null || hostActivity.isFinishing()) {

		} else {
			String result = (String) qr.result;
			UmpLog.i(result);
			Intent data = new Intent();
			// The result is passed on unparsed, under the same "queryresult" key that
			// UmpQueryActivity reads.
			data.putExtra("queryresult", result);
			swipeActivity.setResultBack(Activity.RESULT_OK, data);
		}
	}

}
