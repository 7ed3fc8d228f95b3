/*
 * Activity that picks one function view from its launch intent and shows it inside an inflated
 * container. onCreate calls initView. initView saves getIntent into the intent field before
 * initContainer reads extras from it, then sets the container as content and creates the
 * ViewCollector. KEY_TYPE selects either the card-reader purchase view or a decode-pay view.
 * Otherwise the packgeName extra chooses between the pay amount view and the balance query view.
 * The pay amount view is kept so that onDestroy can release its terminal.
 */
package com.dallanex.upay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallanex.upay.balance.BalanceQueryLayout;
import com.dallanex.upay.merchant.PayAmountView;
import com.dallanex.upay.decodepay.DecodePayConfirmView;
import com.dallanex.upay.decodepay.TradeNoInputView;
import com.dallanex.upay.functionload.FunctionLoadHelp;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.view.DallanexCardreaderBuy;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载功能模块的子视图控件，并实现点击返回键时子视图回滚到上一个子视图的功能。
 */
public class FunctionInActivity extends ViewManageActivity {
	private PayAmountView payAmountView;
	public static final String KEY_ORDER="key_order";
	public static final String KEY_TYPE="key_type";
	public static final String KEY_ORDER_TYPE="key_order_type";
	public static final String ORDER_TYPE_DECODE="0";
	public static final String ORDER_TYPE_MANUAL="1";
	public static final int TYPE_PAY = 0;
	public static final int TYPE_SBAN = 1;
	public static final int TYPE_BUYDEVICE= 2;
	public static final int TYPE_DECODEPAY= 3;
	public Intent intent;
	/**
	 * 绑卡相关的activity启动REQUESTCODE
	 */
	public static final int REQUESTCODE_ADDBINDING=234235;
	protected final String Tag = "FunctionInActivity";

	/**
	 * 获取原生intent
	 */
	public Intent getDataIntent() {
		return intent;
	}
	public View getDecodePayView(){
		// Every field starts as an empty string, and only the order number and order type come
		// from the intent, either of which may be null. The view then queries the order with those
		// two values.
		final Map params=new HashMap();
    	String orderNo = intent
				.getStringExtra(KEY_ORDER);
		String orderType = intent
				.getStringExtra(KEY_ORDER_TYPE);
		params.put("receMerName", "");
		params.put("amount", "");
		params.put("merId", "");
		params.put("receMerId", "");
		params.put("tradeFlowNo", "");
		params.put("userName", "");
		params.put("bz", "");
		params.put("orderNo", "");
		params.put("serviceCharge", "");
		params.put("mobileId", "");
		params.put("creditFee", "");
		params.put("debitFee", "");
		params.put(KEY_ORDER, orderNo);
		params.put(KEY_ORDER_TYPE, orderType);
	
		DecodePayConfirmView decodeView= new DecodePayConfirmView(this,
				params);
		decodeView.Req_QueryOrder(orderNo, orderType);
		return decodeView;
	}
	/**
	 * 初始化container容器
	 */
	public void initContainer() {
		container = (LinearLayout) getLayoutInflater().inflate(
				R.layout.container, null);
		
		View view = null;
		String packageName = intent.getStringExtra("packgeName");
		intent.getStringExtra("codeFilePath");
		intent.getStringExtra("functionType");
	
		new FunctionLoadHelp(this);
		// A missing KEY_TYPE defaults to TYPE_PAY, which no branch tests, so it falls through to
		// the package check. For example, KEY_TYPE 3 with KEY_ORDER_TYPE "1" gives
		// TradeNoInputView, while "0" or no order type gives the decode-pay confirm view.
		int type = intent.getIntExtra(KEY_TYPE,
				TYPE_PAY);
		// 在容器加载跟View

		try {
			if (type == TYPE_BUYDEVICE) {
				view = new DallanexCardreaderBuy(this);
			}else if(type==TYPE_DECODEPAY){
				if(ORDER_TYPE_MANUAL.equals(intent.getStringExtra(KEY_ORDER_TYPE))){		    
					view=new TradeNoInputView(this);
				}else{
					view=getDecodePayView();
				}
			} else if ("com.dallanex.upay.pay".equals(packageName)) {
				view = new PayAmountView(this);
				// Kept in a field because onDestroy calls releaseTerminal on it; for the other
				// views the field stays null.
				payAmountView = (PayAmountView) view;
			} else {
				view = new BalanceQueryLayout(this);
			} 
			container.addView(view);
			currentView = view;
		} catch (Exception e) {
			Log.e(Tag, "load index view error");
			e.printStackTrace();
			Toast.makeText(this, "抱歉，功能模块加载异常", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		intent = getIntent();
		initContainer();
		setContentView(container);
		viewManager = new ViewCollector(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set only when the pay amount view was built.
		if(payAmountView!=null)
			payAmountView.releaseTerminal();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setCurrentView(View view) {
		this.currentView = view;
	}
}
