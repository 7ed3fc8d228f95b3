/*
 * Builds a vertical page that shows the payment protocol text under a title bar. The text sits in
 * a ScrollView set to fill the viewport, so short text still spans the page and long text scrolls.
 * Both constructors build the same layout and differ only in the activity type they accept.
 */
package com.dallanex.upay.bindmerchant;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;

public class ProtocolView extends DallanexBaseLayout {
	public ProtocolView(FunctionInActivity context) {
		super(context);
		setOrientation(VERTICAL);
		// 标题头添加
		addView(super.getTopTitleView(context, "用户付款协议"));

		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);

		TextView textView = new TextView(context);
		// Converts 4 dp to pixels for the device density, so the inner padding looks the same on
		// any screen.
		int paddingVal = DipPixChange.dip2px(context, 4);
		textView.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
		textView.setText(R.string.mersignprotocoltext1);
		textView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(tvlp);
		int dimen = DipPixChange.dip2px(context, 5);
		// Margins of 5 dp on the left, top and right, and none at the bottom.
		tvlp.setMargins(dimen, dimen, dimen, 0);
		sv.addView(textView);
		addView(sv);

	}

	/**
	 * Same layout as the constructor above, for a page hosted by a ViewManageActivity.
	 */
	public ProtocolView(ViewManageActivity context) {
		super(context);
		setOrientation(VERTICAL);
		// 标题头添加
		addView(super.getTopTitleView(context, "用户付款协议"));

		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);

		TextView textView = new TextView(context);
		int paddingVal = DipPixChange.dip2px(context, 4);
		textView.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
		textView.setText(R.string.mersignprotocoltext1);
		textView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(tvlp);
		int dimen = DipPixChange.dip2px(context, 5);
		tvlp.setMargins(dimen, dimen, dimen, 0);
		sv.addView(textView);
		addView(sv);

	}

}
