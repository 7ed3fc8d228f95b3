/*
 * Confirm view for a payment launched from outside the app: it looks up the order by its upay
 * trade number and only then lets the user swipe. queryOrder sends a 404020 request with id 456
 * and clears orderQueried. onQueryOrderSuccess fills in the amount, merchant and fees and sets
 * orderQueried. onQueryOrderFailed stores a cancel result (1001) on UmpPayActivity and shows the
 * server's retMsg. startSwipeAndPay uses orderQueried to choose between querying again and
 * starting the swipe.
 */
package com.dallanex.upay.sdk;

import android.content.Intent;
import android.view.View;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.decodepay.DecodePayConfirmView;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 对外展示的支付信息确认view
 */
public class ApkPayConfirmView extends DecodePayConfirmView{

	/**
	 * 优付的交易号
	 */
	private final String upayTradeNo;
	/**
	 * 盘标识
	 */
	private final String merPanId;
	/**
	 * Gate for startSwipeAndPay: false until a query succeeds, and set back to false at the start
	 * of every queryOrder.
	 */
	private boolean orderQueried = false;
	private final FunctionInActivity payActivity;
	public ApkPayConfirmView(FunctionInActivity context, Map dataMap,String upayTradeNo,String merPanId) {
		super(context, dataMap);
		payActivity = context;
		this.upayTradeNo = upayTradeNo;
		this.merPanId = merPanId;
	}
	@Override
	public void Req_Pay(String[][] arrStr) {
		// The parent gets only the merPanId pair, in place of the array passed in.
		super.Req_Pay(new String[][]
				{{"merPanId", merPanId}});
	}
	
	/**
	 * 查询订单
	 * @param upayTradeNo
	 */
	public void queryOrder(String upayTradeNo){
		// Reset first, so that while a new query is in flight or after it fails, a swipe cannot
		// start on the previous order data.
		orderQueried = false;
		httpController.showProgress("正在查询订单，请稍候...", true);
		// Each query takes a new trace number and keeps it in the inherited traceNo field.
		traceNo = GlobalUtil.getPostRpid();
		
		String[][] params = { {"traceNo",traceNo}, {"tradeNo",upayTradeNo}, {"OSType","AND"}, {"appType","PER"},
					{"posInputType",UmpConstants.POSINPUTTYPE}, {"pospPayType",UmpConstants.POSPPAYTYPE_APKPAY},
					{"posLocation",((UmpAppliction)payActivity.getApplication()).getFormatLocation()}};	
		ArrayList reqdata = HttpDataReqUtil.getReqPairs("404020", params);
		httpController.httpRequest(456, reqdata);
	}
	
	

	@Override
	public View addProtocolText() {
		return protocolText();
	}

	@Override
	public void hideMemoView() {
		super.hideMemoView();
		if(line_phone_iv.getVisibility() == View.VISIBLE){
			line_phone_iv.setVisibility(View.GONE);
		}
		if(phone_row.getVisibility() == View.VISIBLE){
			phone_row.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onQueryOrderFailed(Map dataMap) {
		((UmpPayActivity)payActivity).setPayResult("1001", "用户取消支付");
		GlobalUtil.alertDia(payActivity, "提示", (String)dataMap.get("retMsg"), true);
	}

	@Override
	protected void onQueryOrderSuccess(Map dataMap) {
		pospPayType = "2809";
		tradeFlowNo = upayTradeNo;
		String feeStr = (String) dataMap.get("creditFee");
		String feeDebitStr = (String) dataMap.get("debitFee");
		String amountStr = (String) dataMap.get("amount");
		receMerId = (String) dataMap.get("merId");
		// Amount and the receiving merchant's id and name go into dataMap; the response's merId is
		// stored as receMerId.
		this.dataMap.put("amount", amountStr);
		this.dataMap.put("receMerId", receMerId);
		String merName = (String) dataMap.get("merName");
		String order = (String) dataMap.get("orderNo");
		this.dataMap.put("receMerName",merName);
		orderQueried = true;
		// The amount goes through convertFenToYuan for display, the merchant is shown as id and
		// name joined by a space, and the debit fee is passed before the credit fee.
		updateViewByData(GlobalUtil.convertFenToYuan(amountStr), tradeFlowNo, order, receMerId+" "+merName,
				feeDebitStr, feeStr);
	}
	@Override
	public void onSwipeResult(int requestCode, int swipeResultCode, Intent data) {
		super.onSwipeResult(requestCode, swipeResultCode, data);
	}
	@Override
	protected void startSwipeAndPay() {
		// Any call before a successful query only runs the query. A later call, once orderQueried
		// is true, still needs the protocol to be accepted before swiping with code 81.
		if (!orderQueried) {
			queryOrder(upayTradeNo);
		} else {
			if (isAcceptProtocol) {
				startSwipeAndPay(81);
			} else {
				GlobalUtil.showToast(payActivity, "请同意支付协议");
			}
		}
		
	}
	
	
}
