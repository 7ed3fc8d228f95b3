/*
 * Shows a merchant list in the province-list layout and, on a tap, hands the chosen merchant to
 * the index view and goes back. The tapped position indexes indexView.currentMerChantListBean, not
 * the merInfo given to the superclass, so both lists must share one order.
 */
package com.dallanex.upay.decodepay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.view.ProvinceListView;

import java.util.ArrayList;

public class PayMerchantListView extends ProvinceListView {

	public PayMerchantListView(final FunctionInActivity activity,
			ArrayList merInfo,final EditText receiverNameEdit,final IndexView indexView) {
		super(activity, merInfo, receiverNameEdit,false);
		
		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
			    indexView.changeMer((MerChantListBean)indexView.currentMerChantListBean.get(position), true);
				activity.backView();
			}

		});
	}

}
