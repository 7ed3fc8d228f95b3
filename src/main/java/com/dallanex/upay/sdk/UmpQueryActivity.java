/*
 * Query entry activity that reads orderId and merId extras and validates them. On valid input it
 * starts location and the loading activity with request 13; on invalid input it returns code 1002.
 * After loading succeeds, it launches SwipeChoseActivity for request 456 and builds the result
 * screen. A non-empty "queryresult" string coming back is set as this activity's RESULT_OK result
 * and rendered as a detail form. A successful transaction also triggers a signature image download
 * through SignImageLoader and SignImageListener. A missing or empty result finishes the activity.
 */
package com.dallanex.upay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.itron.protol.android.BLECommandController;
import com.dallanex.upay.SwipeChoseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.UpayLoadingActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

/**
 * 1）校验传入参数
 * 2）初始化标识
 * 3）启动刷卡查询
 * 
 * @FileName UmpQueryActivity.java
 */
public class UmpQueryActivity extends ViewManageActivity{
	/**
	 * Same key that OrderQueryListener uses when it returns the query response.
	 */
	private static final String INTENTKEY_RESULT = "queryresult";
	private static final int NETREQUST_ID_QUERY = 999;
	/**
	 * Request code for SwipeChoseActivity; onActivityResult treats results with this code as query
	 * responses.
	 */
	private static final int REQUESTCODE_QUERY = 456;
	private String result = "";
	private String orderId;
	private String merId;
	private DallanexFormLayout queryDetailView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before any content view is set, so it comes before
		// super.onCreate and before initView.
		super.onCreate(savedInstanceState);
		
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放可能存在的蓝牙资源占用
		BLECommandController ct = BLECommandController.GetInstance(this, null);
		// The Bluetooth controller is released only when GetInstance returns one.
		if (ct != null) {
			UmpLog.i("释放可能存在的蓝牙资源占用");
			ct.release();
		}
	}
	
	private void initData(){
		Intent intent = getIntent();
		// Missing extras leave the fields null, and checkParams then rejects them.
		if(intent.hasExtra("orderId")){
			orderId = intent.getStringExtra("orderId");
		}
		if(intent.hasExtra("merId")){
			merId = intent.getStringExtra("merId");
		}
		// On success, loading uses request code 13, which onActivityResult handles below.
		if(checkParams(orderId,merId)){
			((UmpAppliction)getApplicationContext()).startLocation();
			startLoadingActivity();
		}else {
			returnParamsWrongResult("1002","传入参数有误");
		}
		
	}

	private void getPosId(){
	}

	private void queryTradeData(String orderId,String merId){
	}
	
	/**
	 * 启动loading 页面，初始化函数及进行相关的准备
	 */
	private void startLoadingActivity(){
		Intent loadingIntent = new Intent(this,UpayLoadingActivity.class);
		loadingIntent.putExtra("isApkModule", true);
		startActivityForResult(loadingIntent, 13);
	}
	
	private boolean checkParams(String orderId,String merId){
		boolean paramsRight = true;
		boolean isAllNumberOrLetters = true;
		//校验orderId是否为数字或字母
		if(!GlobalUtil.isNumberOrChar(orderId)){
			isAllNumberOrLetters = false;
		}
		boolean isAllNumber = true;
		//校验merId是否为纯数字
		if(!GlobalUtil.isNumber(merId)){
			isAllNumber = false;
		}
		//校验长度
		boolean isLengthRight = true;
		// merId must be 4 to 8 characters; for example "123" fails, and so does "123456789".
		if(merId == null || merId.length() < 4 || merId.length() > 8){
			isLengthRight = false;
		}
		// orderId may be up to 32 characters, so 33 fails; an empty orderId is caught by the
		// isEmpty check below.
		if(orderId == null || orderId.length() > 32){
			isLengthRight = false;
		}
		if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(merId) 
				|| !isAllNumber || !isLengthRight || !isAllNumberOrLetters){
			paramsRight= false;
		}
		return paramsRight;
	}
	
	/**
	 * Sets RESULT_OK with the raw query string but does not finish, so the caller only receives it
	 * when this screen closes.
	 */
	public static void returnQueryResult(Activity context,String queryResult){
		Intent intent = new Intent(context,UmpQueryActivity.class);
		intent.putExtra(INTENTKEY_RESULT, queryResult);
		context.setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * 返回键直接关闭本页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes without setting a new result; other keys return false and super.onKeyDown
		// is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void registOnActivityResult(SwipeResultInfo resultInfo){
		super.registOnActivityResult(resultInfo);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUESTCODE_QUERY){
			// A swipe activity that returns no data simply closes this screen.
			if (data == null) {
				this.finish();
				return;
			} else if (!data.hasExtra(INTENTKEY_RESULT)) {
				queryFailedDo();
				return;
			} else {
				result = data.getStringExtra(INTENTKEY_RESULT);
				
				// The result is set for the caller before rendering, so it is kept even if the
				// display step fails.
				if (!TextUtils.isEmpty(result)) {
					returnQueryResult(this, result);
					updateQueryListView(result);
				} else {
					queryFailedDo();
					return;
				}
			}
		}else if (requestCode == 13) {
			// initView runs right after the swipe activity is launched, so queryDetailView exists
			// before any query response arrives.
			if (resultCode == Activity.RESULT_OK) {
				UmpLog.i("初始化成功,进入查单流程");
				startQuery(orderId,merId);
				initView();
			} else {
				this.finish();
			}
		}
	    // The early returns above skip this call; all other paths reach it.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 查询失败则关闭此页面
	 */
	private void queryFailedDo(){
		UmpLog.i("查询失败");
		this.finish();
	}
	
	/**
	 * posId here is the transaction's origTerminalId taken from the query response.
	 */
	private void downSetSignImage(String posId,String merId,String upayTradeNo,LinearLayout updateTitlesContentView){
		SignImageLoader loader = new SignImageLoader(this);
		SignImageListener listener = new SignImageListener(this, updateTitlesContentView);
		loader.requestSignImage(upayTradeNo, listener,posId,merId);
	}
	
	
	
	private void startQuery(String orderId,String merId){
		Intent intent = new Intent(UmpQueryActivity.this, SwipeChoseActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("merId", merId);
		// Type 1 is passed to SwipeChoseActivity along with the order and merchant ids.
		intent.putExtra("type", 1);
		UmpLog.i("调用刷卡模块");
		startActivityForResult(intent, REQUESTCODE_QUERY);
	}
	
	/**
	 * 根据查询返回的xml进行响应的展示数据分析
	 * @param result
	 */
	public void updateQueryListView(String result){
		// Adds capitalized aliases of the response fields to the same map before handing it to the
		// form layout.
		Map dataObj = HttpDataRecUtil.xmlDataToMapObj(result);
		Object retCode = dataObj.get("retCode");
		if("0000".equals(retCode)){
			dataObj.put("MsgType", "1");
			dataObj.put("MerName", dataObj.get("merName"));
			String terminalId = (String) dataObj.get("origTerminalId");
			dataObj.put("termialId",terminalId );
			String merId = (String) dataObj.get("merId");
			dataObj.put("MerId",merId);
			dataObj.put("BankName", dataObj.get("binBankName"));
			dataObj.put("PAN", dataObj.get("cardId"));
			// TradeTime is tradeDate followed directly by tradeTime, with no separator.
			dataObj.put("TradeTime", (String)dataObj.get("tradeDate")+(String)dataObj.get("tradeTime"));
			dataObj.put("OrderNo", dataObj.get("orderNo"));
			dataObj.put("TraceNo", dataObj.get("terminalTradeNo"));
			dataObj.put("RefNo", dataObj.get("refNo"));
			dataObj.put("Latitude", dataObj.get("locInfo"));
			String transState = (String) dataObj.get("transState");
			dataObj.put("State", transState);
			dataObj.put("Amount", dataObj.get("amount"));
			String upayTradeNo = (String) dataObj.get("upayTradeNo");
			// Only state "0" gets the success form and the signature download; any other value,
			// including a missing one, gets the failed form.
			if("0".equals(transState)){
				LinearLayout updateTitlesContentView = queryDetailView.updateTitlesContentView(dataObj, "");
				downSetSignImage(terminalId, merId,upayTradeNo,updateTitlesContentView);
			}else{
				queryDetailView.updateFailedTitlesContentView(dataObj, "");
			}
			
		}else{
			// A retCode other than "0000" only shows the server message; no form is filled.
			String retMsg = (String) dataObj.get("retMsg");
			GlobalUtil.alertDia(UmpQueryActivity.this, "提示", retMsg, true);
		}
		
	}
	
	public void clearState(){
	}
	
	
	/**
	 * 初始化结果布局，主要展示查询的详细信息
	 * 
	 */
	public void initView() {
		queryDetailView = new DallanexFormLayout(this);
		View titleView = queryDetailView.getTitleView();
		QueryResultLayout queryResultLayout = new QueryResultLayout(this);
		// The form's title view is appended after the title bar that QueryResultLayout already
		// holds.
		queryResultLayout.addView(titleView);
		setContentView(queryResultLayout);
	}
	/**
	 * 设置返回值并返回给调用activity
	 * 
	 * @param code 结果编码
	 * @param message 返回消息
	 */
	public void returnParamsWrongResult(String code,String message){
		Intent intent = new Intent();
		intent.putExtra("umpResultMessage", message);
		intent.putExtra("umpResultCode", code);
		UmpLog.i("设置并返回支付结果" + message + ":" + code);
		// Uses UmpPayActivity's RETCODE, so callers get the same result code from both entry
		// activities.
		setResult(UmpPayActivity.RETCODE, intent);
		finish();
	}
}
