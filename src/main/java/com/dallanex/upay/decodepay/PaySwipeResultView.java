/*
 * Shows the result of a successful card payment and lets the user go on to sign up or finish. The
 * constructor locks portrait, builds the form from the result map and signature bitmap and, when
 * hosted by UmpPayActivity, records result code 0000 at once. The title's back slot is reused as a
 * sign-up button that forwards the same data and bitmap to QuickSignUpView. Done and the back key
 * both leave the function. The network callbacks satisfy the interface but do nothing.
 */
package com.dallanex.upay.decodepay;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.IKeyDownListener;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.DallanexMapActivity;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.sdk.UmpPayActivity;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaySwipeResultView extends DallanexBaseLayout implements IKeyDownListener,NetListener{

	final FunctionInActivity activity;
	Map dataMap;
	Bitmap nameBmp;
	public PaySwipeResultView(FunctionInActivity activity, Bitmap bmp,Map data) {
		super(activity);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.activity = activity;
		dataMap = data;
		this.nameBmp = bmp;
		initView(data, nameBmp);
		if(activity instanceof UmpPayActivity)
		{
		  ((UmpPayActivity)activity).setPayResult("0000", " 支付成功");
		}
	}

	private View initView(Map resultmap,Bitmap signBmp) {
		setOrientation(LinearLayout.VERTICAL);
		//标题栏
		addView(super.getTopTitleView(activity, "我要付款"));
		// The back button becomes a sign-up entry, so this title bar offers no back navigation.
		Button btn = (Button)findViewById(Utils.getIdID(activity, "backBtnBt"));
			btn.setBackgroundResource(Utils.getDrawableID(activity, "btn_top_right"));
			btn.setText("签约");

			btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					QuickSignUpView signView  = new QuickSignUpView(activity,dataMap,nameBmp);
					activity.ForwardView(signView);
				}
			});
		
		btn = (Button)findViewById(Utils.getIdID(activity, "rightBtnBt"));
		btn.setVisibility(VISIBLE);
		btn.setText("完成");
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				activity.exitFunction();
			}
		});
		
		
		//提示内容;
		DallanexFormLayout formView = new DallanexFormLayout(activity);
		List list = new ArrayList(1);
		list.add(dataMap);
		// resultmap is the same map the constructor stored in dataMap.
		LinearLayout fromview = formView.getFromView(DallanexFormLayout.SWIPELIST, resultmap, signBmp);
		
		// Coordinates are copied when the view is built, so the map shows where the app stood
		// then, not at click time.
		final UmpAppliction app = (UmpAppliction) activity.getApplicationContext();
		final double longitude_current = app.longitude_current;
		final double latitude_current = app.latitude_current;
		
		formView.setMapBtnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DallanexMapActivity.startMapActivity(activity, longitude_current, latitude_current, true);			
			}
		});
		
		this.addView(fromview);
		return this;
	}
	@Override
	public void onRequestFailure(QueuedRequest request) {
		
	}
	@Override
	public void onRequestSuccess(QueuedRequest request) {
		
	}
	@Override
	public boolean KeyDownCallback(int keyCode, KeyEvent event) {
        // Back leaves the whole payment function rather than stepping back one view.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
          activity.exitFunction();

        }
		
		return false;
	}


}
