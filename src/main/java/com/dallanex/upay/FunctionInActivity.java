package com.dallanex.upay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallanex.upay.balance.BalanceQueryLayout;
import com.dallanex.upay.merchant.PayAmountView;
import com.dallanex.upay.decodepay.DecodePayConfirmView;
import com.dallanex.upay.decodepay.TradeNoInputView;
import com.dallanex.upay.functionload.FunctionLoadHelp;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.DallanexCardreaderBuy;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载功能模块的子视图控件，并实现点击返回键时子视图回滚到上一个子视图的功能。
 */
public class FunctionInActivity extends Activity implements SwipeRegistInfo {
	protected LinearLayout container;
	private PayAmountView index;
	private ViewCollector viewManager;
	/**
	 * 点击返回键时候，当前显示的view
	 */
	protected View currentView;
	private SwipeResultInfo lisenter;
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
	 * 刷卡器相关的Activity启动REQUESTCODE
	 */
	public static final int REQUESTCODE_SWIPE=234234;
	
	/**
	 * 绑卡相关的activity启动REQUESTCODE
	 */
	public static final int REQUESTCODE_ADDBINDING=234235;
	
	public static final int REQ_BINDACTIVITY = 54;
	protected final String Tag = "FunctionInActivity";

	/**
	 * 切换整个Activity当中的View为新的View，并将原当前View压入ViewManager，当点击回退键时候，可以返回该view
	 */
	public void ForwardView(final View v) {
		if (v != null) {
			GlobalUtil.hideSoftInput2(this);
			container.removeAllViews();
			container.addView(v);
			// The view being replaced is pushed so backView can restore it.
			viewManager.addView(currentView);
			currentView = v;
		}
	}

	/**
	 * 切换整个Activity当中的View为新的View
	 * 
	 * @param v
	 *            新的view
	 * @param isSaveCurrentView
	 *            是否将之前的view压入栈，如果是，则可以返回回去，如果否，则直接不可以退回到之前页面
	 */
	public void ForwardView(final View v, boolean isSaveCurrentView) {
		if (v != null) {
			GlobalUtil.hideSoftInput2(this);
			container.removeAllViews();
			container.addView(v);
			if (isSaveCurrentView) {
				viewManager.addView(currentView);
			}
			currentView = v;
		}
	}

	/**
	 * 退回到根view,同时清除保留在管理器的view
	 */
	public void backRootView() {
		// Entry 0 is the oldest saved view, i.e. the root. The rest are cleared. An empty stack or
		// a null root ends the activity.
		if (viewManager.getViewCount() >= 1) {
			// 返回首页
			View view = (View) viewManager.getViews().remove(0);
			if (view != null) {
				GlobalUtil.hideSoftInput2(this);
				container.removeAllViews();
				container.addView(view);
				currentView = view;
				currentView.clearFocus();
				if (!currentView.hasFocus()) {
					currentView.requestFocus();
				}
				viewManager.getViews().clear();
			} else {
				onActivitySetFinish();
			}
		} else {
			onActivitySetFinish();
		}
	}

	/**
	 * 退回到上一个view
	 */
	public void backView() {
		// Pops the most recently saved view. With nothing saved, back leaves the activity.
		int size = viewManager.getViewCount() - 1;
		if (size >= 0) {
			View view = (View) viewManager.getViews().remove(size);
			if (view != null) {
				GlobalUtil.hideSoftInput2(this);
				container.removeAllViews();
				container.addView(view);
				currentView = view;
				// Clearing and then requesting focus makes the restored view take focus again.
				currentView.clearFocus();
				if (!currentView.hasFocus()) {
					currentView.requestFocus();
				}
			} else {
				onActivitySetFinish();
			}
		} else {
			onActivitySetFinish();
		}
	}

	/**
	 * 退出功能模块
	 */
	public void exitFunction() {
		viewManager.getViews().clear();
		onActivitySetFinish();
	}

	/**
	 * 获取原生intent
	 */
	public Intent getDataIntent() {
		return intent;
	}
	public View getDecodePayView(){
		// Only the order number and order type come from the intent; every other key starts as an
		// empty string.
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
		// The extra key must be spelled exactly "packgeName" by the sender.
		String packageName = intent.getStringExtra("packgeName");
		intent.getStringExtra("codeFilePath");
		intent.getStringExtra("functionType");
	
		new FunctionLoadHelp(this);
		// Defaults to TYPE_PAY. TYPE_SBAN has no branch of its own, so it falls through to the
		// package check.
		int type = intent.getIntExtra(KEY_TYPE,
				TYPE_PAY);
		// 在容器加载跟View

		try {
			if (type == TYPE_BUYDEVICE) {
				view = new DallanexCardreaderBuy(this);
			}else if(type==TYPE_DECODEPAY){
				if(ORDER_TYPE_MANUAL.equals(intent.getStringExtra(KEY_ORDER_TYPE))){		    
					TradeNoInputView tradeNoInputView=new TradeNoInputView(this);
					view=tradeNoInputView;
				}else{
					view=getDecodePayView();
				}
			} else if ("com.dallanex.upay.pay".equals(packageName)) {
				view = new PayAmountView(this);
				// Kept so onDestroy can release the card-reader terminal.
				index = (PayAmountView) view;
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
		// intent must be set before initContainer reads its extras. viewManager is built
		// afterwards, so root views must not call ForwardView in their constructors.
		intent = getIntent();
		initContainer();
		setContentView(container);
		viewManager = new ViewCollector(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UmpLog.i("返回"+resultCode+"请求："+requestCode);
		// Only these two request codes reach the registered listener. REQUESTCODE_ADDBINDING
		// results are dropped here.
		if (requestCode == REQUESTCODE_SWIPE||requestCode==REQ_BINDACTIVITY) {
			if (lisenter != null) {
				lisenter.onSwipeResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 退出整个模块
	 */
	public void onActivitySetFinish() {
		GlobalUtil.hideSoftInput2(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(index!=null)
			index.releaseTerminal();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当前的view如果本身需要特殊处理,则由当前view处理返回动作
			if (currentView != null && currentView instanceof IKeyDownListener) {
				return ((IKeyDownListener) currentView).KeyDownCallback(
						keyCode, event);
			}
			// 否则没有特殊情况则直接返回上一个界面
			else {
				// Back is always consumed. With nothing saved, backView finishes the activity.
				backView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 注册拦截onActivityResult的接口
	 */
	@Override
	public void registOnActivityResult(SwipeResultInfo listener) {
		// Only one listener is held; a new registration replaces the previous one.
		lisenter = listener;

	}

	/**
	 * Changes only the field; the container and the saved-view stack are untouched.
	 */
	public void setCurrentView(View view) {
		this.currentView = view;
	}
}
