/*
 * Binds a card-swipe device to a merchant over HTTP and handles the reply. showIsBindingDialog
 * asks the user first. On confirm, requestBinding saves the trace number, terminal id, location
 * and MAC, creates a UmpHttpController with a listener, and sends reqPairs with request code
 * 12345. A failed request, or a retCode other than "0000", opens a retry dialog that resends the
 * saved values. "0000" leads to BindSuccessDo, which casts the activity to SwipeBaseActivity and
 * either shows a success dialog or starts the swipe for payment.
 */
package com.dallanex.upay.bindmerchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UmpBindDevice implements UmpBindMerchantIf {
	protected Activity activity;
	protected UmpHttpController httpController;
	protected static final String TEXT_BINDSUCCESS = "绑定成功";
    
    /**
     * Last arguments given to requestBinding, kept so that the retry dialog can resend the same
     * request.
     */
    String traceNo;
    String terId;
    String location;
    String mac;
	public UmpBindDevice(Activity activity) {
		this.activity = activity;
	}

	public boolean isDeviceBindedMerchant() {
		return false;
	}
    
    /**
     * Shows str with a retry button that resends the stored fields with the given reqPairs, and a
     * second button that only closes the dialog.
     */
    final void showRetryDialog(String str, final ArrayList reqPairs){
    	GlobalUtil.alertDia(activity, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestBinding(traceNo, terId, location, mac, reqPairs);
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, str, false);
    }


	public boolean requestBinding() {
		return false;
	}
	/**
	 * 绑定设备请求
	 * @param traceNo   轨迹号
	 * @param terId     终端ID
	 * @param location  位置信息
	 * @param mac       MAC值
	 * @param reqPairs  其他数据
	 * @return
	 */
  public boolean requestBinding(final String traceNo,final String terId, final String location,final String mac, final ArrayList reqPairs) {

	this.traceNo = traceNo;
	this.terId = terId;
	this.location = location;
	this.mac = mac;
	
	// A new controller is made on each call, and the callbacks reach it through the httpController
	// field, so they act on the controller of the latest request.
	httpController = new UmpHttpController(activity, new NetListener() {

		@Override
		public void onRequestFailure(QueuedRequest request) {
			// Nothing is shown once the activity is closing, since a dialog needs a live window.
			if(activity.isFinishing()){
				return ;
			}
			httpController.closeWaiteDialog();
			showRetryDialog("网络异常，绑定失败，请重试", reqPairs);
		}

		@Override
		public void onRequestSuccess(final QueuedRequest request) {
			if(activity.isFinishing()){
				return ;
			}
			httpController.closeWaiteDialog();


			UmpLog.i((String) request.result);
			Map resultMap = null;
			// A reply that cannot be parsed shows an error dialog and stops here; no retry is
			// offered.
			try {
				resultMap = HttpDataRecUtil.getPayeesList((String) request.result);
			} catch (Exception e) {
				GlobalUtil.alertDia(activity, "", "服务器返回数据出错");
				e.printStackTrace();
				return;
			}
			String retCode = (String) resultMap
					.get("retCode");

			 //成功还是失败
			if (TextUtils.isEmpty(mac)){
			}
			if ("0000".equals(retCode)) {
				BindSuccessDo();
			} else {
				String retMsg = (String) resultMap
						.get("retMsg");
				showRetryDialog(retMsg, reqPairs);
			}

		}

	});
	httpController.httpRequest(12345,
			reqPairs);
	// The result arrives through the listener, so this value is always false and says nothing
	// about the outcome.
	return false;
}
  
	protected void BindSuccessDo() {
		final SwipeBaseActivity activity = (SwipeBaseActivity) this.activity;
		// When swipeType is not INTENT_TYPE_BINDANDALL, a success dialog appears. Closing it ends
		// the activity with result RESULT_BINDEDMERCHANT.
		if (SwipeBaseActivity.INTENT_TYPE_BINDANDALL != activity.swipeType){
			// 提示绑定成功
			new AlertDialog.Builder(this.activity).setTitle("提示")
			.setMessage("绑定成功")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.setResultBack(SwipeBaseActivity.RESULT_BINDEDMERCHANT);
						activity.finish();
						
					}
				}).create().show();
		}else{
			activity.updatePromptText(TEXT_BINDSUCCESS);
			if(null != activity.swipeIf){
				activity.updatePromptText("正在准备交易...", 600);
				// On a new thread, sets the bound flag and starts the swipe for payment, passing
				// the amount when it must be shown and the bytes of "0" otherwise.
				new Thread(new Runnable() {
					@Override
					public void run() {
						activity.ISBINDEDSUCCESS = true;
						if (activity.isNeedShowMoney) {
							activity.swipeIf.swipeForPayment(activity.amount);
						} else {
							activity.swipeIf.swipeForPayment("0".getBytes());
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 弹出新刷卡器需要绑定的提示框
	 * @param activity
	 * @param traceNo   轨迹号
	 * @param terId     终端编号/设备编号
	 * @param location  位置信息
	 * @param mac       MAC值
	 * @param reqPairs  其他数据
	 */
	public void showIsBindingDialog(final SwipeBaseActivity activity, final String traceNo,final String terId, final String location,
			final String mac, final ArrayList reqPairs) {
		// The activity parameter shadows the field: it gets the prompt text and the finish on
		// cancel, while requestBinding and its callbacks use the activity given to the
		// constructor.
		GlobalUtil.alertDia(activity, "提示",
				"新刷卡器支付需绑定", new DialogInterface.OnClickListener() {
					// 确定按钮处理
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.updatePromptText("正在绑定设备...");
						requestBinding(traceNo, terId, location, mac,
								reqPairs);
					}
				}, new DialogInterface.OnClickListener() {
					// 取消后的处理
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel ends the activity with result RESULT_CANLEBINDED.
						activity.setResult(SwipeBaseActivity.RESULT_CANLEBINDED);
						activity.finish();
					}
				}, true);
	}
	

	/**
	 * Returns the value of the first pair whose name equals key, or an empty string when none
	 * matches. Every element must be a BasicNameValuePair, or the loop throws ClassCastException.
	 */
	public static String getValueByKey(ArrayList reqPairs, String key) {
		// 查找指定参数名的值
		for (BasicNameValuePair nvp : (ArrayList<BasicNameValuePair>) reqPairs) {
			if (nvp.getName().equals(key))
				return nvp.getValue();
		}
		return "";
	}

}
