/*
 * Handles the response to the signature image request. It parses the XML result, and when retCode
 * is "0000" it decodes the base64 "signature" field through SignImageLoader.decodeSignature, which
 * also scales the image for screen density. The resulting bitmap is placed into the ImageView with
 * DallanexFormLayout.signImageID inside signLayout. Parse errors, a wrong retCode or an
 * undecodable image each show a message instead.
 */
package com.dallanex.upay.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

/**
 * 网络响应监听类，主要根据请求响应结果进行数据展示
 * 
 * @FileName SignImageListener.java
 */
class SignImageListener implements NetListener {

	/**
	 * 签名图片所在的布局
	 */
	final LinearLayout signLayout;
	
	final UmpQueryActivity queryActivity;
	
	SignImageListener( UmpQueryActivity queryActivity, LinearLayout signLayout) {
		this.queryActivity = queryActivity;
		this.signLayout = signLayout;
	}

	/**
	 * 请求失败的响应：显示失败的信息
	 */
	@Override
	public void onRequestFailure(QueuedRequest qr) {
		if (queryActivity != null && !queryActivity.isFinishing()) {
			GlobalUtil.showToast(queryActivity, "签名因网络原因下载失败");
		}
	}

	/**
	 * 请求成功的响应接口，将返回的结果中提取的图片二进制数据流进行转换
	 */
	@Override
	public void onRequestSuccess(QueuedRequest qr) {
		if (queryActivity == null || queryActivity.isFinishing()) {

		} else {
			String result = (String) qr.result;
			UmpLog.i(result);
			UmpQueryActivity activity = queryActivity;
			Map dataObj = null;
			try {
				dataObj = HttpDataRecUtil.xmlDataToMap(result);
			} catch (Exception e) {
				GlobalUtil.alertDia(activity, "", "签名因网络原因下载失败");
				e.printStackTrace();
				return;
			}
			// Calling equals on "0000" means a missing retCode counts as a failure rather than
			// throwing.
			Object retCode = dataObj.get("retCode");
			if ("0000".equals(retCode)) {
				String imgStr = (String) dataObj
						.get("signature");
				Bitmap bitmap = SignImageLoader.decodeSignature(queryActivity,imgStr);
				// Null when the signature string is empty or its bytes are not a decodable image.
				if (bitmap == null) {
					GlobalUtil.showToast(activity, "签名因网络原因下载失败");
				} else {
					// With no layout passed in, the decoded bitmap is simply dropped.
					if (signLayout != null) {
						ImageView iv = (ImageView) signLayout
								.findViewById(DallanexFormLayout.signImageID);

						iv.setImageBitmap(bitmap);
					}

				}

			} else {
				GlobalUtil.showToast(activity, "签名下载失败");
			}

		}
		
	}

}
