/*
 * Root layout for the query result screen, which starts with an inflated title bar titled "查询结果"
 * and no second title argument.
 */
package com.dallanex.upay.sdk;

import android.content.Context;
import android.view.View;

import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;

public class QueryResultLayout extends DallanexBaseLayout {
	/**
	 * 根布局
	 * @param context 上下文
	 */
	public QueryResultLayout(Context context) {
		super(context);
		View titleView = View.inflate(context, R.layout.title, null);
		initTopTitleView(context, titleView, "查询结果", null);
		this.addView(titleView);
	}

}
