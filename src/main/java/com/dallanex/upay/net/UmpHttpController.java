/*
 * Tracks requests by integer id and sends them through the shared HttpManager, keeping one
 * NetOpTimes per id in a SparseArray. httpRequest bumps that id's count and posts the parameters,
 * with this controller's handler as the reply target. The cancel methods either flag an id or
 * advance its group, so NetOpTimes can judge earlier responses. It also owns a single reusable
 * progress dialog and a static network-error alert.
 */
package com.dallanex.upay.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class UmpHttpController {
	NetListener listener = null;
	protected Context context = null;
	private HttpManager httpManager;
	private ProgressDialog progressDialog;
	private Handler handler = new ControllerHandler(this);
	private SparseArray requests;
	int currentRequestId = -1;
	OnNetOperCancelListener cancelListener;
	public UmpHttpController(Context context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets httpManager and requests; with the other one they stay null,
	 * which cancelRequestById tolerates by checking requests.
	 */
	public UmpHttpController(Context context, NetListener listener) {
		this.context = context;
		this.listener = listener;
		httpManager = HttpManager.getInstance(context);
		requests = new SparseArray();
	}

	private Handler getHandler() {
		return handler;
	}

	public static void onRequestFailureDo(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("网络异常");
		builder.setPositiveButton("确定", new OkClickListener());
		builder.create();
		builder.show();
	}

	public void cancelRequestById(int requestId) {
		if (requests != null) {
			// An unknown id only logs an error.
			NetOpTimes netOpTime = (NetOpTimes) requests.get(requestId);
			if (netOpTime != null) {
				UmpLog.i("网络请求ID" + requestId + "设置取消标志为true");
				netOpTime.canceled = true;
			} else {
				UmpLog.e("未找到ID为" + requestId + "的网络请求");
			}
		}
	}
	/**
	 * 取消某次网络求情的所有响应，否则网络请求的响应将被处理
	 * */
	public void cancleResposeAllNetReq(int requestId) {
		NetOpTimes netOpTime = (NetOpTimes) requests.get(requestId);
		if (netOpTime != null) {
			// nextGroup is the same call a worker makes before delivering a response for this id.
			netOpTime.nextGroup();
		}
	}

	public void closeWaiteDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public int getCurrentRequestId() {
		return currentRequestId;
	}

	public void httpRequest(int requestId, ArrayList nameValuePairs) {
		currentRequestId = requestId;
		NetOpTimes netOpTime = (NetOpTimes) requests.get(requestId);
		// The NetOpTimes for an id is created once and reused by every later request with that id.
		if (netOpTime == null) {
			// netOpTime第一次使用
			netOpTime = new NetOpTimes();
			requests.put(requestId, netOpTime);
		}
		netOpTime.increaseTimes();
		httpManager.postRequest(nameValuePairs, requestId, getHandler(), netOpTime);
	}

	public boolean isRequestIdCanceled(int requestId) {
		// An unknown id counts as not canceled.
		NetOpTimes netOpTime = (NetOpTimes) requests.get(requestId);
		if (netOpTime != null) {
			return netOpTime.canceled;
		} else {
			return false;
		}
	}

	public void setCurrentRequestId(int currentRequestId) {
		this.currentRequestId = currentRequestId;
	}

	public void setOnNetOperCanlceLisenter(OnNetOperCancelListener listener) {
		cancelListener = listener;
	}

	public void showProgress(String message) {
		showProgress(message, false);
	}

	public void showProgress(String message, boolean cancelable) {
		try {
			// The dialog is built once, so the cancelable flag and dismiss listener from the first
			// call apply to all later calls.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(cancelable);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnDismissListener(new DismissListener(this));

			}
			// While the dialog is showing, a new message is not applied.
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
