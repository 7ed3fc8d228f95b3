/*
 * Binding variant that stays on the current screen: success only closes the wait dialog and shows
 * a notice, without setting a result, finishing the activity or starting a swipe.
 */
package com.dallanex.upay.bindmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dallanex.upay.util.GlobalUtil;

import java.util.ArrayList;

public class UmpBindDeviceWithNoUi extends UmpBindDevice{
	
	public UmpBindDeviceWithNoUi(Activity activity) {
		super(activity);
	}

	@Override
	protected void BindSuccessDo() {
		httpController.closeWaiteDialog();
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("绑定成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}


	/**
	 * An overload, not an override: a call whose argument has the static type SwipeBaseActivity
	 * picks the inherited version instead.
	 */
	public void showIsBindingDialog(final Activity activity, final String traceNo,final String terId, final String location,
			final String mac, final ArrayList reqPairs) {
		GlobalUtil.alertDia(activity, "提示",
				"新刷卡器支付需绑定", new DialogInterface.OnClickListener() {
					// 确定按钮处理
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestBinding(traceNo, terId, location, mac,
								reqPairs);
						// Must follow requestBinding, which creates httpController; the field is
						// null before the first request.
						httpController.showProgress("正在绑定设备...", true);
					}
				}, new DialogInterface.OnClickListener() {
					// 取消后的处理
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, true);
	}
	
	
	

}
