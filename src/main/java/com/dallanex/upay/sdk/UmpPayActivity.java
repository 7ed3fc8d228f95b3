/*
 * Entry activity for an external payment. initData reads tradeNo and merPanId from the launching
 * Intent, validates them, starts location and opens the loading activity with REQUEST_LOADING. If
 * loading returns RESULT_OK, the ApkPayConfirmView built in initContainer queries the order; any
 * other result returns cancel code 1001. Every result this class sets uses result code RETCODE,
 * with umpResultCode and umpResultMessage extras. hasSetResultBack makes a finish with no result
 * set report 1001.
 */
package com.dallanex.upay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.itron.protol.android.BLECommandController;
import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.UpayLoadingActivity;
import com.dallanex.upay.functionload.FunctionLoadHelp;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.HashMap;
import java.util.Map;

public class UmpPayActivity extends FunctionInActivity{
	/**
	 * Request code for the loading activity; onActivityResult compares against it to start the
	 * order query.
	 */
	static final int REQUEST_LOADING = 13;
	public static final String INTENT_KEY_UPAYTRADENO = "tradeNo";
	public static final String INTENT_KEY_ = "";
	private static final String INTENT_KEY_MERPANID = "merPanId";
	/**
	 * Set by both returnPayResult and setPayResult; onActivitySetFinish checks it to decide
	 * whether a cancel result must still be set.
	 */
	public boolean hasSetResultBack = false;
	/**
	 * Result code passed to setResult in place of RESULT_OK; callers tell outcomes apart by the
	 * umpResultCode extra.
	 */
	public static final int RETCODE = 88888;
	private ApkPayConfirmView apkConfirmView;
	/**
	 * 优付交易号
	 */
	public String upayTradeNo;
	/**
	 * 商户盘标识
	 */
	public String merPanId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Runs before super.onCreate, so upayTradeNo and merPanId are already set when the
		// parent's creation steps run.
		initData();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BLECommandController ct = BLECommandController.GetInstance(this, null);
		if (ct != null) {
			UmpLog.i("释放可能存在的蓝牙资源占用");
			ct.release();
		}
	}
	/**
	 * 初始化数据，读取相关标识
	 */
	private void initData(){
		Intent intent = getIntent();
		// Without a tradeNo extra, the fields stay null and no location or loading is started.
		if(intent == null || !intent.hasExtra(INTENT_KEY_UPAYTRADENO)){
			return;
		}
		upayTradeNo = intent.getStringExtra(INTENT_KEY_UPAYTRADENO);
		merPanId = intent.getStringExtra(INTENT_KEY_MERPANID);
		// A failed check has already set result 1002 and called finish, so loading only starts for
		// valid input.
		if(checkInputedPayParmas()){
			((UmpAppliction)getApplicationContext()).startLocation();
			startLoadingActivity();
		}
	}
	/**
	 * 启动loading 页面，初始化函数及进行相关的准备
	 */
	private void startLoadingActivity(){
		Intent loadingIntent = new Intent(this,UpayLoadingActivity.class);
		loadingIntent.putExtra("isApkModule", true);
		startActivityForResult(loadingIntent, REQUEST_LOADING);
	}
	/**
	 * 功能：接收到的输入的相关参数的校验
	 * 1.upayTradeNo：数字，长度16
	 * 2.merPanId：长度1-64
	 * 	判断方式：1）是否为空
	 *          2）交易号应为数字
	 *          3)长度复合要求
	 *          
	 */
	public boolean checkInputedPayParmas(){
		String errorText = "";
		boolean paramsWrong = false;
		//校验相关操作 
		boolean isAllNumber = true;
		//1.交易号，是否为数字
		if(!GlobalUtil.isNumber(upayTradeNo)){
			isAllNumber = false;
		}
		//2.校验长度
		boolean isLengthRight = true;
		// merPanId must be 1 to 64 characters; for example, 65 characters fails here.
		if(merPanId == null || merPanId.length() > 64 || merPanId.length() < 1){
			isLengthRight = false;
		}
		// The trade number must be exactly 16 characters, so a 15-digit number fails even if it is
		// all digits.
		if(upayTradeNo.length() != 16){
			isLengthRight = false;
		}
		// All checks are combined into one error, "传入参数有误", with code 1002.
		if(TextUtils.isEmpty(upayTradeNo) || TextUtils.isEmpty(merPanId) 
				|| !isAllNumber || !isLengthRight){
			errorText = "传入参数有误";
			paramsWrong = true;
		}
		if(paramsWrong){
			returnPayResult("1002", errorText);
			return false;
		}
		return true;
	}
	/**
	 * 初始化容器并加载支付确认界面
	 */
	@Override
	public void initContainer() {
		container = (LinearLayout) getLayoutInflater().inflate(
				R.layout.container, null);
		new FunctionLoadHelp(this);
		intent.getIntExtra("key_type", 0);
		try {

			// Any exception while building the view shows a toast and finishes, leaving
			// apkConfirmView unset.
			View indexView = getApkPayView(upayTradeNo, merPanId);
			apkConfirmView = (ApkPayConfirmView) indexView;
			container.addView(indexView);
			currentView = indexView;
		} catch (Exception e) {
			Log.e("FunctionInActivity", "load index view error");
			e.printStackTrace();
			Toast.makeText(this, "抱歉，功能模块加载异常", Toast.LENGTH_LONG).show();
			finish();
		}

	}
	
	/**
	 * 生成支付确认界面
	 */
	public View getApkPayView(String upayTradeNo,String merPanId){
		// Display keys start as empty strings, and tradeFlowNo starts as the trade number;
		// onQueryOrderSuccess later fills amount, receMerId and receMerName.
		Map dataMap = new HashMap();
		dataMap.put("receMerName", "");
		dataMap.put("amount", "");
		dataMap.put("merId", "");
		dataMap.put("receMerId", "");
		dataMap.put("tradeFlowNo", upayTradeNo);
		dataMap.put("userName", "");
		dataMap.put("bz", "");
		dataMap.put("orderNo", "");
		dataMap.put("serviceCharge", "");
		dataMap.put("mobileId", "");
		dataMap.put("creditFee", "");
		dataMap.put("debitFee", "");
		// getStringExtra returns null when these extras are absent, so the map may hold null for
		// both keys.
		String key_order = intent.getStringExtra("key_order");
		String key_order_type = intent.getStringExtra("key_order_type");
		dataMap.put("key_order", key_order);
		dataMap.put("key_order_type", key_order_type);
		ApkPayConfirmView indexView = new ApkPayConfirmView(this, dataMap,upayTradeNo,merPanId);
		return indexView;
	}

	@Override
	public void onActivitySetFinish() {
		// returnPayResult also calls finish, so the parent's finish handling runs only when a
		// result was already set.
		if(!hasSetResultBack){
			UmpLog.i("如果没有设置返回值，则返回失败");
			//如果没有设置返回值，则返回失败
			returnPayResult("1001", "用户取消支付");
		}else{
			super.onActivitySetFinish();
		}
	}
	
	/**
	 * 处理loading页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOADING) {
			if (resultCode == Activity.RESULT_OK) {
				UmpLog.i("初始化成功,进入查单流程");
				// The confirm view must already exist from initContainer, since the query is
				// started on it.
				apkConfirmView.queryOrder(upayTradeNo);
			} else {
				returnPayResult("1001", "用户取消支付");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置返回值并返回给调用activity
	 * @param code 支付结果编码
	 * @param message  返回消息
	 */
	public void returnPayResult(String code,String message){
		Intent intent = new Intent();
		intent.putExtra("umpResultMessage", message);
		intent.putExtra("umpResultCode", code);
		UmpLog.i("设置并返回支付结果" + message + ":" + code);
		// Same extras and code as setPayResult; the difference is that this method also finishes
		// the activity.
		setResult(RETCODE, intent);
		hasSetResultBack = true;
		finish();
	}
	
	/**
	 * 设置返回的结果到本地，并没有返回给调用activity
	 * @param code 支付结果编码
	 * @param message 返回消息
	 */
	public void setPayResult(String code,String message){
		Intent intent = new Intent();
		intent.putExtra("umpResultMessage", message);
		intent.putExtra("umpResultCode", code);
		UmpLog.i("设置支付结果"+ message + ":" + code);
		setResult(RETCODE, intent);
		// The flag is set without finishing, so a later finish keeps this result instead of
		// reporting 1001.
		hasSetResultBack = true;
	}
}
