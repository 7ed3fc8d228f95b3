/*
 * List view of the given merchants, in which tapping a row selects that merchant on the amount
 * page.
 */
package com.dallanex.upay.merchant;

import android.widget.EditText;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.view.ProvinceListView;

import java.util.ArrayList;

/**
 * 省份列表弹出框
 * 
 * 
 */
public class ProvinceListPopup extends ProvinceListView {

	/**
	 * 
	 * @param merChantList
	 *            商户信息
	 */
	public ProvinceListPopup(FunctionInActivity activity,
			ArrayList merChantList,

			EditText editText, PayAmountView page) {
		// The item listener is attached after super has built provinceLv.
		super(activity, merChantList, editText, false);

		// 设置Item的监听事件
		provinceLv
				.setOnItemClickListener(new ProvinceItemClickListener(this,page,activity));

	}

}
