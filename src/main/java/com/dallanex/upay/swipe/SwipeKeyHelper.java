/*
 * Builds the request payloads and handles the key update that DeviceKeyUpdater uses for the audio
 * reader. Both request builders make name-value pairs through HttpDataReqUtil with fixed OS, app
 * and pos-type fields. The bind request also carries a digest over posId, trace number, location
 * and the terminal data stored under "t_" plus posId. saveTerminalData and loadTerminalData share
 * that key prefix, so the bind digest uses whatever was last saved for the same posId.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.content.Context;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.bindmerchant.UmpBindDevice;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.SignEncodeUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class SwipeKeyHelper extends DeviceKeyUpdater {
	public SwipeKeyHelper(Activity context, KeyUpdateCallback listener) {
		super(context, listener);
	}

	// 组终端号与序列码请求
	@Override
	public ArrayList buildRequestPairs(String posId, String requestCode,
			String posLocation) {
		return HttpDataReqUtil.getReqPairs(requestCode, new String[][] {
				{ "posId", posId },
				{ "OSType", "AND" },

				{ "appType", "PER" },
				{ "traceNo", GlobalUtil.getPostRpid() },
				{ "posLocation", posLocation },
				{ "mobileId", UserManager.getInstantce().getUserMobile() },
				{ "uposType", "2" },

				{
						"keyDigest",
						SignEncodeUtil
								.getKeyDigest(activity)
				} });
	}

	// 收到设备信息后的签名，交易随机数，终端号组包
	public static ArrayList buildBindRequestPairs(Context context,
			String traceNo, String posId, String posLocation, String mac) {
		// The request code is fixed at 404011, unlike buildRequestPairs, which takes it from the
		// caller.
		ArrayList nameValuePairs = HttpDataReqUtil.getReqPairs("404011",
				new String[][] {
						{ "posId", posId },
						{ "traceNo", traceNo },

						{ "OSType", "AND" },
						{ "appType", "PER" },
						{ "posLocation", posLocation },
						{ "mac", mac },
						{ "mobileId",
								UserManager.getInstantce()
										.getUserMobile() },
						{ "uposType", "2" },

						{
								"dataDigest",
								SignEncodeUtil
										.getWaitDigestStr(
												context,
												posId,
												traceNo,
												posLocation,
												"",
												"",
												"",
												"",
												loadTerminalData(
														posId,
														context))

						} });

		return nameValuePairs;
	}

	/**
	 * The storage key is the prefix plus the key, so posId "P1" reads "t_P1".
	 */
	public static String loadTerminalData(String key, Context context) {
		String data = SaveDataHelp.readData(context, "t_" + key);
		return data;
	}

	@Override
	public void updateWorkKey(String workKey) {
		// The boolean from SignEncodeUtil.upDateDefaultKey is passed on to the callback.
		boolean updated = SignEncodeUtil.upDateDefaultKey(workKey, activity);
		if (updated) {
			callback.onKeyUpdate(true);
		} else {
			callback.onKeyUpdate(false);
		}
	}

	// 保存终端信息
	public static void saveTerminalData(String key, String data,
			Context context) {
		UmpLog.i("保存终端：" + key + "随机数:" + data);
		SaveDataHelp.saveData(context, "t_" + key, data);
	}

	@Override
	public void sendBindRequest(String ignoredTraceNo, String posId, String ignoredLocation,
			String mac, UmpBindDevice bind) {
		String traceNo = GlobalUtil.getPostRpid();
		String posLocation = ((UmpAppliction) activity.getApplicationContext())
				.getFormatLocation();
		ArrayList pairs = buildBindRequestPairs(activity, traceNo, posId,
				posLocation, mac);
		bind.showIsBindingDialog((SwipeBaseActivity) activity, traceNo, posId,
				posLocation, mac, pairs);
	}
}
