/*
 * Routes taps on UpayActivity's function items by the id of the tapped FunctionBean. The
 * decode-pay id opens the scanner and waits for a result. Id 12387 opens FunctionInActivity with
 * TYPE_BUYDEVICE. Any other id goes to the function load helper together with the tapped view.
 */
package com.dallanex.upay;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dallanex.creditcard.twodimension.CaptureActivity;
import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.util.UmpLog;

class FunctionItemClickListener implements AdapterView.OnItemClickListener {

	final UpayActivity activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes activity.functions directly, so that list must stay in the same order
		// as the items shown.
		FunctionBean bean = (FunctionBean) activity.functions.get(position);
		String appid = bean.getId();
		UmpLog.i("点击APPID"+appid);
		if (appid.equals(UpayActivity.APPID_DECODEPAY)) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			// The scan result returns to UpayActivity through Android's activity-result callback,
			// with request code REQ_DECODEBUY.
			activity.startActivityForResult(intent, UpayActivity.REQ_DECODEBUY);
		} else if (appid.equals("12387")){
			/**
			 * 不进入扫码，直接进入FunctionInActivity
			 */
			Intent intent = new Intent(activity, FunctionInActivity.class);
			intent.putExtra(FunctionInActivity.KEY_TYPE, FunctionInActivity.TYPE_BUYDEVICE);
			activity.startActivity(intent);
		} else 
		{
			activity.functionLoadHelper.downLoadFuction(view, bean);
		}
	}

	FunctionItemClickListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
