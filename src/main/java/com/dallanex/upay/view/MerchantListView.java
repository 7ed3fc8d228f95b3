/*
 * Reuses ProvinceListView's list but replaces its click handling: choosing a row fills mer_edt,
 * passes the matching UmpMerchant to bindView, saves the choice with TYPE_COLLECT and returns
 * through ViewManageActivity.backView, so the context must be that activity.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.bindmerchant.UmpBindView;
import com.dallanex.upay.data.UmpMerchant;
import com.dallanex.upay.util.GlobalUtil;

import java.util.ArrayList;

public class MerchantListView extends ProvinceListView {

	public MerchantListView(final Context context,ArrayList provinces,final EditText mer_edt,final ArrayList umpMerchantList,final UmpBindView bindView) {
		super(context,provinces,mer_edt,false );
		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String merchant = parent.getAdapter().getItem(position).toString();
				mer_edt.setText(merchant.replaceAll("\\|", "  "));
				// umpMerchantList is read by the clicked position, so its order must match the
				// adapter rows built from provinces.
				bindView.changeMerchantInfoView((UmpMerchant)umpMerchantList.get(position));
				GlobalUtil.SaveMerinfo(context, parent.getAdapter().getItem(position).toString(), TYPE_COLLECT);
				((ViewManageActivity)context).backView();
			}
		});
	}
}
