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
			ArrayList lv,final EditText receiverNameEditViw,final IndexView indexView) {
		super(activity, lv, receiverNameEditViw,false);
		
		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
			    // The clicked position indexes indexView.currentMerChantListBean, so the displayed
			    // list must keep that list's order. The chosen merchant is applied before going
			    // back.
			    indexView.changeMer((MerChantListBean)indexView.currentMerChantListBean.get(arg2), true);
				activity.backView();
			}

		});
	}

}
