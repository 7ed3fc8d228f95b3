/*
 * Runs a card-swipe cancellation of an earlier trade. CancelTransaction starts the location lookup
 * and the swipe, and the reader's result comes back through onSwipeResult. That method checks the
 * card data and terminal, shows a progress dialog and sends the cancel request. Network callbacks
 * post FailureRunnable or SuccessRunnable, which dismiss the dialog and call showResult;
 * showResult notifies the callback and forwards to CancelResultLayout. The progressDialog field is
 * shared between startProgress, which sets it, and dismissProgress, which clears it.
 */
package com.dallanex.upay.canceltransaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.TradeBean;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class DallanexCancelTransaction implements SwipeResultInfo, NetListener {
	public static String RESULT_SUCCESS = "done";
	public static String RESULT_FAILED = "undo";
	private ViewManageActivity activity;
	private ProgressDialog progressDialog;
	private UmpHttpController httpController;
	private TradeBean trade;
	private ResultCallback callback;

	public DallanexCancelTransaction(ViewManageActivity context, TradeBean trade,
			ResultCallback callback) {
		this.activity = context;
		this.httpController = new UmpHttpController(context, this);
		this.trade = trade;
		this.callback = callback;
	}

	/**
	 * Cancels the dialog only if one is showing, but always clears the field, so it can be called
	 * even when startProgress never ran.
	 */
	final void dismissProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
	}

	/**
	 * 刷卡器与支付一样收分为单位的金额（MAC也按它算，须与上送的tradeAmount一致）。刷卡结果
	 * 由onSwipeResult返回。
	 */
	public void CancelTransaction() {
		new GetBaiduLoaction(activity).startLocationAndSwipe(this,
				trade.getAmount());
	}

	@Override
	public void onRequestFailure(QueuedRequest request) {
		// While the activity is finishing, no runnable is posted, so neither the dialog nor the
		// result screen is touched.
		if (activity.isFinishing()) {
			return;
		}
		// The no-argument Handler uses the calling thread's looper, and the result appears 1700 ms
		// after the response arrives.
		Handler handler = new Handler();
		handler.postDelayed(new FailureRunnable(this, request), 1700);
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		if (activity.isFinishing()) {
			return;
		}
		UmpLog.i((String) request.result);
		Handler handler = new Handler();
		handler.postDelayed(new SuccessRunnable(this, request), 1700);
	}

	@Override
	public void onSwipeResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED means the swipe was cancelled. Only a toast is shown and no request is
		// sent.
		if (resultCode == Activity.RESULT_CANCELED) {
			GlobalUtil.showToast(activity, "交易取消");
		} else {

			String posId = data.getStringExtra("posId");
			String pin = data.getStringExtra("pin");
			String mac = data.getStringExtra("mac");
			String traceNo = data.getStringExtra("traceNo");
			String encodeTrack = data.getStringExtra("encodeTrack");
			String cardSerial = data.getStringExtra("cardSerial");
			String icData = data.getStringExtra("emvData");
			String location = data.getStringExtra("location");
			String posInputType = SwipeBaseActivity.getPosInputType(icData, pin);
			// Missing track data or MAC stops here with a retry alert, and nothing is sent.
			if (TextUtils.isEmpty(encodeTrack) || TextUtils.isEmpty(mac)) {
				GlobalUtil.alertDia(activity, "提示", "刷卡器超时卡信息读取失败，请重试");
				return;
			}
			// Identifies the original trade by joining batch number, trace number and trade time:
			// batch 001 and trace 045 give 001045 followed by the time. A null part is appended as
			// "null".
			String orignTradeNo = trade.getBatchNo() + trade.getTraceNo()
					+ trade.getTradeTime();
			// Only a non-empty posId that equals the trade's terminal number leads to a request; a
			// different terminal gets an alert.
			if (!TextUtils.isEmpty(posId)) {
				if (!posId.equals(trade.getTerminalNo())) {
					GlobalUtil.alertDia(activity, "提示", "请选择发起交易的终端设备进行撤销操作");
				} else {
					startProgress("正在撤销交易...");
					requestCancelTransaction(pin, posId, mac, encodeTrack, traceNo, orignTradeNo,
							location, posInputType, icData, cardSerial);
				}
			}

		}
	}

	/**
	 * Sent as the request id and matched by case 1 in both runnables, which ignore any other id.
	 */
	final int requestType = 1;

	public void requestCancelTransaction(String pin, String posId, final String mac, String encodeTrack,
			String traceNo, String orignTradeNo, String location, String posInputType, String icData,
			String cardSerial) {
		String[][] dataParam = {
				{ "tradeAmount", trade.getAmount() },
				{ "posLocation", location },
				{ "posInputType", posInputType }, 
				{ "pin", pin },
				{ "posId", posId } ,
				{ "traceNo", traceNo },
				{ "OSType", "AND" }, 
				{ "appType", "PER" }, 
				{ "fundType", "156" }, 
				{ "mac", mac }, 
				{ "orignTradeNo", orignTradeNo },
				{ "enTrack", encodeTrack },
				{ "icData", icData },
				{ "cardSerial", cardSerial}, 
				};

		ArrayList reqPair = HttpDataReqUtil.getReqPairs(
				"401016", dataParam);
		httpController.httpRequest(requestType, reqPair);
	}

	public void showResult(String result, String failedDesc) {
		// The callback is told first, and then the result screen is pushed.
		callback.onResult(result);
		activity.ForwardView(new CancelResultLayout(activity, result,
				this.trade, failedDesc));
	}

	public void startProgress(String progressMsg) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(progressMsg);
		progressDialog.show();
	}

}
