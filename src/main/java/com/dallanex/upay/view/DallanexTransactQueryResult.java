/*
 * Shows the results of a record query: a title, then form content that DallanexFormLayout builds
 * from the query type and result list. Tapping a row writes the current terminal id into that
 * row's map under TERMIALID. Only rows whose State is "1" then open
 * DallanexTransactQueryDetailResult. The getters hand out the list view and adapter held by the
 * form layout.
 */
package com.dallanex.upay.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.MerchantQueryAdapter;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.personal.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 【功能】：记录查询结果界面
 * 
 * 
 */
public class DallanexTransactQueryResult extends DallanexBaseLayout {

	/**
	 * Key under which onItemClick stores posIdCurrent in the tapped record map.
	 */
	public static final String TERMIALID = "termialId";

	// view管理器
	final ViewManageActivity context;
	// 当前终端编号
	final String posIdCurrent;

	private DallanexFormLayout dallanexFormLayout;

	private String outSideMerId = "";// 外商编号

	public DallanexTransactQueryResult(ViewManageActivity context, int type,
			final ArrayList list, String posIdCurrent, String outSideMerId) {
		super(context);
		this.context = context;
		this.posIdCurrent = posIdCurrent;
		this.outSideMerId = outSideMerId;

		initView(type, list);
	}

	private void initView(int type, final ArrayList list) {

		View titleView = View.inflate(context, R.layout.title, null);

		// 标题
		initTopTitleView(context, titleView, "查询结果");

		// 填写表单数据
		dallanexFormLayout = new DallanexFormLayout(context);

		// 获取表单内容主视图
		LinearLayout contentView = dallanexFormLayout
				.getFromView(type, list, "");

		// The click handler indexes list directly by position, so the list rows must be in the
		// same order as list.
		ListView queryResultLv = dallanexFormLayout.getQueryResultListView();
		queryResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map dataMap = (Map) list.get(position);
				// This changes the shared map in place, so the terminal id stays in the record
				// after the tap.
				dataMap.put(TERMIALID, posIdCurrent);
				String state = (String) dataMap.get("State");
				// 只有State为"1"的记录进入详情页
				if ("1".equals(state)) {
					context.ForwardView(new DallanexTransactQueryDetailResult(
							context, dataMap));
				}
			}
		});

		this.addView(titleView);
		this.addView(contentView);

	}

	/**
	 * dallanexFormLayout is set in initView, which the constructor runs, so both getters work on
	 * any constructed instance.
	 */
	public ListView getQueryResultListView() {

		// 获取查询结果列表
		return dallanexFormLayout.getQueryResultListView();
	}

	public MerchantQueryAdapter getQueryResultAdapter() {
		return dallanexFormLayout.getQueryResultAdapter();
	}

}
