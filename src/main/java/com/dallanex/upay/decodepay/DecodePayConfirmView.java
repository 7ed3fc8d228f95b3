/*
 * Drives paying an order found from a scanned code. Req_QueryOrder sends a query with transaction
 * code 404020, and the reply comes back through onRequestSuccess. A retCode of 0000 fills the
 * confirm screen and stores tradeFlowNo and receMerId. The pay button stays inert until that
 * tradeFlowNo exists, so payment can only start after a successful query. Replies that arrive once
 * the activity is finishing are dropped.
 */
package com.dallanex.upay.decodepay;

import android.text.TextUtils;
import android.view.View;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

public class DecodePayConfirmView extends ConfirmView{

    public final static int REQ_QUERYORDER = 456;
    public DecodePayConfirmView(FunctionInActivity activity, Map initData) {
        super(activity, initData,true);
        hideMemoView();
        // Clicks before a successful order query do nothing, because isPayParamReady checks the
        // tradeFlowNo that onQueryOrderSuccess sets.
        payBtn.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
             if(isPayParamReady())
                startSwipeAndPay();
          }
        });
    }


    final boolean isPayParamReady()
    {
      if(!TextUtils.isEmpty(tradeFlowNo))    {return true;}
      return false;
    }
    /**
     * 通过订单请求相关数据
     *
     * @param orderNo 订单号，就是需要二维码解析的订单号
     * @param source 开发者给订单打的标记
     */
    public void Req_QueryOrder(String orderNo, String source) {
        httpController.showProgress("正在查询订单，请稍候...",true);
        ArrayList<String[]> params = HttpDataReqUtil.getReqPairs("404020", new String[][]{
                {"traceNo",GlobalUtil.getPostRpid()}, {"tradeNo",orderNo},
                {"OSType","AND"},{"appType","PER"},
                {"posInputType","901"},
                {"mobileId", UserManager.getInstantce().getUserMobile()},
                {"pospPayType", "2804"},
                {"posLocation",
                        ((UmpAppliction) context.getApplication()).getFormatLocation()},
                {"orderSource", source}
        });
        // The request ID is how onRequestSuccess recognizes this reply; replies with other IDs
        // reach only the superclass handler.
        httpController.httpRequest(REQ_QUERYORDER, params);
    }

    /**
     * 查询订单成功后的UI显示，或者其他需要补充的业务逻辑，
     *
     * @param resultMap 后台返回的数据
     */
    protected void onQueryOrderSuccess(Map resultMap){
        String creditFee = (String)resultMap.get("creditFee");
        String debitfee = (String)resultMap.get("debitFee");

        String amount =  (String) resultMap.get("amount");
        tradeFlowNo = (String) resultMap.get("tradeFlowNo");
        receMerId =   (String) resultMap.get("merId");
        // The amount is kept in dataMap exactly as returned; only the displayed copy goes through
        // convertFenToYuan.
        dataMap.put("amount", amount);
        dataMap.put("receMerId", receMerId);

        // Switches the pay type from 2804, which was sent with the query, to 2805 for the
        // card-swipe step that follows.
        pospPayType = "2805";//进入刷卡状态

        String merName =  (String) resultMap.get("merName");
        String orderNo =  (String) resultMap.get("orderNo");
        dataMap.put("receMerName", merName);
        // The receiver label joins ID and name with a space, e.g. merId 123 and merName A show as
        // 123 A.
        updateViewByData(GlobalUtil.convertFenToYuan(amount), tradeFlowNo,orderNo,receMerId+" "+merName,debitfee,creditFee);

    }
	
	/**
	 * 查询订单失败UI补充，
	 * 
	 * @param resultMap
	 */
	protected void onQueryOrderFailed(Map resultMap){
		GlobalUtil.alertDia(context, "提示", (String)resultMap.get("retMsg"));
	}
	@Override
	public void onRequestFailure(QueuedRequest request) {
		// Failures are passed to the superclass only while the activity is not finishing.
		if(!context.isFinishing())
		super.onRequestFailure(request);
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		// The superclass sees every reply first, even one that is then dropped because the
		// activity is finishing.
		super.onRequestSuccess(request);
		Map resultMap;
		if(context.isFinishing())
			return;
		if(request.requestId == REQ_QUERYORDER){
			UmpLog.i("查询订单返回", (String) request.result);
			resultMap = HttpDataRecUtil.xmlDataToMap((String) request.result);
			if ("0000".equals(resultMap.get("retCode"))) {
				onQueryOrderSuccess(resultMap);
			} else {
				onQueryOrderFailed(resultMap);
			}
		}
	}
    
	
    protected void updateViewByData(String amount,String tradeFlowNo,String orderNo,String receName,String debitFee,String creditFee)
    {
        et_Amount.setText(amount);
        et_merOrderNo.setText(orderNo);
        et_OrderNo.setText(tradeFlowNo);
        et_PhoneNum.setText(UserManager.getInstantce().getUserMobile());
        et_ReceiveName.setText(receName);
        // The callee takes the credit fee first, the reverse of this method's own parameter order.
        updateServiceFeeDependFee(creditFee,debitFee);
    }

}
