/*
 * Adapts a POSManage reader to SwipeDeviceApi. init fetches the instance and attaches a
 * StatusListener. Each later call issues one reader command, checks its int status and then reads
 * results through separate getters. connect only sets the Bluetooth address and replies on the
 * handler at once; searchDevices does nothing.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dallanex.upay.data.IcScriptResultBean;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.UmpLog;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.Controller.util;

/**
 * 支付通刷卡器的封装类
 */

public class PosManageSwipeDevice implements SwipeDeviceApi {
	private POSManage posManage;

	@Override
	public IcScriptResultBean executeIcScript(String aid, String scriptString, int tradeType) {
		String script = util.byteArray2Hex(Base64.decode(scriptString));
		UmpLog.i("从后台返回的要脚本回写的数据是：" + script);
		// The string sent is the fixed prefix, then the AID with each character as its hex code,
		// then the decoded script in hex. For an AID of "A0" the middle part is "4130".
		String writeString = "8a02" + toHexString(aid) + script;
		UmpLog.i("脚本回写写进去的数据：" + writeString);
		int result = posManage.toWriteScript(writeString, tradeType, 0);
		UmpLog.i("脚本回写的返回码是：" + result);
		if (result == 0) {
			UmpLog.i("脚本回写的交易结果为：" + posManage.getWriteScriptCode());
			String scriptStatus = posManage.getHasScript();
			UmpLog.i("是否含有脚本的刷卡器返回值为：" + scriptStatus);
			// A bean is returned only when the reader reports a script ("01") and both getter
			// results are non-empty; every other path returns null.
			if ("01".equals(scriptStatus)) {
				IcScriptResultBean bean = new IcScriptResultBean();
				bean.icRewriteReslut = posManage.getWriteScriptResult();
				bean.icResult55 = posManage.getWriteScript55();
				if (TextUtils.isEmpty(bean.icRewriteReslut) || TextUtils.isEmpty(bean.icResult55)) {
					UmpLog.i("脚本回写时传入的串中含有脚本，但是返回的两个数据中有为空的！");
					return null;
				}
				return bean;
			} else {
				UmpLog.i("脚本回写时传入的串中无脚本！不需要脚本通知！");
			}
		} else {
			UmpLog.i("脚本回写通讯失败！无数据返回！");
		}
		return null;
	}

	private String toHexString(String s) {
		String str = s;
		// A null or empty string comes back unchanged. Otherwise each char becomes
		// Integer.toHexString of its code with no zero padding, so a char below 0x10 yields a
		// single digit.
		if (!TextUtils.isEmpty(s)) {
			char[] ch = s.toCharArray();
			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < ch.length; i++) {
				String ss = Integer.toHexString(ch[i]);
				sBuilder.append(ss);
			}
			str = sBuilder.toString();
		}
		return str;
	}

	@Override
	public String encryptData(String orderCode) {
		String mac = null;
		int result = posManage.getMacData(orderCode);
		if (result == 0) {
			mac = posManage.getMac();
			UmpLog.i("计算mac成功：" + mac);
		} else {
			UmpLog.i("计算mac失败!");
		}
		return mac;
	}

	@Override
	public void close() {
		// Close is sent only when an instance exists and it reports a live connection.
		if (posManage != null) {
			if (posManage.isConnected()) {
				posManage.Close();
			}
		}
	}

	@Override
	public void init(Activity activity, Object callBack) {
		// When getInstance returns null, the field stays null and no listener is set.
		posManage = POSManage.getInstance(177);
		if (posManage == null) {
			UmpLog.i("该手机可能不支持蓝牙设备");
		} else {
			posManage.setDebugMode(true);
			if (callBack instanceof StatusListener) {
				StatusListener listener = (StatusListener) callBack;
				posManage.setListener(activity.getApplicationContext(), listener);
			} else {
				UmpLog.i("初始化支付通刷卡器时，传入的回调对象的类型不对！");
			}
		}
	}

	@Override
	public void searchDevices(Object listener) {
		return;

	}

	@Override
	public void connect(String macAddress, Handler handler) {
		if (TextUtils.isEmpty(macAddress)) {
			UmpLog.i("传入的mac为空");
		} else {
			Message msg = Message.obtain();
			boolean result = posManage.SetBlueToothAddress(macAddress);
			if (result) {
				msg.what = 0;
				msg.obj = macAddress;
			} else {
				UmpLog.i("蓝牙建立连接失败，直接提示连接异常");
				msg.what = 1;
				msg.obj = null;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getDeviceId() {
		try {
			int stateReturn = posManage.doGetTerminalID();
			UmpLog.i("获取终端号时的返回码：" + stateReturn);
			if (stateReturn == 0) {
				UmpLog.i("支付通获取终端号成功!");
				String deviceId = posManage.getTerminalIDTid();
				UmpLog.i("从刷卡器中获取的终端号：" + deviceId);
				return deviceId;
			} else {
				UmpLog.i("支付通获取终端号状态码失败！");
			}
		} catch (Exception e) {
			UmpLog.i("支付通获取终端号时通信失败！");
		}
		return null;
	}

}
