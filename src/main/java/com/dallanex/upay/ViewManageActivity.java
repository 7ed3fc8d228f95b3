/*
 * Hosts a stack of child views inside one Activity. ForwardView swaps the container's single child
 * and saves the previous currentView in the ViewCollector. backView restores the last saved view,
 * and backRootView restores the first one and discards the rest; either finishes the Activity when
 * nothing usable is saved. The back key goes to currentView when it implements IKeyDownListener,
 * otherwise it steps back one level. Results for the swipe and bind request codes go to the one
 * listener set through registOnActivityResult. onCreate must run first, since every navigation
 * method uses the container and collector it creates.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.DallanexMoreThings;
import com.dallanex.upay.view.DallanexMsgCenter;
import com.dallanex.upay.view.DallanexTransactQuery;

/**
 * 子视图栈的宿主：在同一个Activity中切换子视图，点击返回键时回滚到上一个子视图。
 * 首页通过 loadtype 启动（1 更多，2 交易查询，3 消息中心）；FunctionInActivity、刷卡、绑定商户和查单页面都继承它。
 */
public class ViewManageActivity extends Activity implements SwipeRegistInfo {
	protected LinearLayout container;
	/**
	 * backRootView treats index 0 of this list as the root, while backView takes the last index as
	 * the previous view.
	 */
	protected ViewCollector viewManager;
	/**
	 * 点击返回键时候，当前显示的view
	 */
	protected View currentView;
	/**
	 * Only one listener is held: a later registration replaces the earlier one, and null stops the
	 * forwarding.
	 */
	private SwipeResultInfo resultListener;
	/**
	 * 刷卡器相关的Activity启动REQUESTCODE
	 */
	public static final int REQUESTCODE_SWIPE=234234;
	
	/**
	 * Results for this code are forwarded exactly like REQUESTCODE_SWIPE.
	 */
	public static final int REQ_BINDACTIVITY = 54;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 子类在调用之前设置窗口特性，所以内容视图在这里才设置
		super.onCreate(savedInstanceState);
		container = (LinearLayout) getLayoutInflater().inflate(
				R.layout.container, null);
		setContentView(container);
		viewManager = new ViewCollector(this);
		// 没有loadtype（子类）时不加载根View，由子类自己ForwardView
		View root = getRootView(getIntent().getIntExtra("loadtype", 0));
		if (root != null) {
			container.addView(root);
			currentView = root;
		}
	}

	/**
	 * 按首页传入的类型生成根View：1 更多，2 交易查询，3 消息中心
	 */
	private View getRootView(int loadType) {
		// Any other value gives null, including 0, the default when the intent has no loadtype
		// extra.
		switch (loadType) {
		case 1:
			return new DallanexMoreThings(this);
		case 2:
			return new DallanexTransactQuery(this);
		case 3:
			return new DallanexMsgCenter(this);
		default:
			return null;
		}
	}

	/**
	 * 切换整个Activity当中的View为新的View，并将原当前View压入ViewManager，当点击回退键时候，可以返回该view
	 */
	public void ForwardView(final View v) {
		if (v != null) {
			GlobalUtil.hideSoftInputByWindow(this);
			container.removeAllViews();
			container.addView(v);
			// When currentView is still null (a subclass started without loadtype), null is saved
			// here. backView later pops that null and finishes the Activity instead of showing an
			// empty container.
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
			GlobalUtil.hideSoftInputByWindow(this);
			container.removeAllViews();
			container.addView(v);
			// With false the old view is lost. For example, root→A (saved) then A→B (not saved)
			// leaves only root saved, so back from B shows root.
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
		if (viewManager.getViewCount() >= 1) {
			// 返回首页
			View view = (View) viewManager.getViews().remove(0);
			if (view != null) {
				GlobalUtil.hideSoftInputByWindow(this);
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
		// An empty collector gives -1, which finishes the Activity instead of removing anything.
		int lastIndex = viewManager.getViewCount() - 1;
		if (lastIndex >= 0) {
			View view = (View) viewManager.getViews().remove(lastIndex);
			if (view != null) {
				GlobalUtil.hideSoftInputByWindow(this);
				container.removeAllViews();
				container.addView(view);
				currentView = view;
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
		// Clearing first means no saved view is restored if this instance is reached again before
		// it finishes.
		viewManager.getViews().clear();
		onActivitySetFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UmpLog.i("返回"+resultCode+"请求："+requestCode);
		// Any other request code is ignored and reaches no listener.
		if (requestCode == REQUESTCODE_SWIPE||requestCode==REQ_BINDACTIVITY) {
			if (resultListener != null) {
				resultListener.onSwipeResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 退出整个模块
	 */
	public void onActivitySetFinish() {
		GlobalUtil.hideSoftInputByWindow(this);
		finish();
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
				// Returning true consumes the key, so the default back handling does not also run;
				// the Activity finishes only when backView finds nothing saved.
				backView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册拦截onActivityResult的接口
	 */
	@Override
	public void registOnActivityResult(SwipeResultInfo listener) {
		resultListener = listener;

	}
}
