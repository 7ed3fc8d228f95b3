/*
 * Selects the tapped merchant on the amount page, then returns to the previous view.
 */
package com.dallanex.upay.merchant;

import android.view.View;
import android.widget.AdapterView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.data.MerChantListBean;

class ProvinceItemClickListener implements AdapterView.OnItemClickListener {
	final ProvinceListPopup province;
	final PayAmountView page;
	final FunctionInActivity activity;

	ProvinceItemClickListener(ProvinceListPopup province, PayAmountView page,
			FunctionInActivity activity) {

		super();
		this.province = province;
		this.page = page;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes page.merChantList directly, so that list must hold MerChantListBean
		// items in the order the list view shows them.
		page.selectMerchant((MerChantListBean) page.merChantList.get(position),
				true);
		activity.backView();

	}

}
