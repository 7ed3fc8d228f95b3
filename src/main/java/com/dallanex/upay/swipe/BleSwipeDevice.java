/*
 * Adapts a BLE command controller to SwipeDeviceApi. init creates the controller from a
 * CommunicationListener. Every later call (search, connect, device id, MAC, IC script) goes
 * through that field, so init must succeed first. connect hands the open call to a
 * DeviceConnectThread, which reports to a Handler. Replies are checked for null or a non-zero
 * result, and status text is pushed through the controller's listener.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.data.IcScriptResultBean;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

/**
 * 艾创蓝牙刷卡器实现类
 */

public class BleSwipeDevice implements SwipeDeviceApi {
	
	/**
	 * Stays null until init receives a CommunicationListener; DeviceConnectThread reads this field
	 * directly to open the device.
	 */
	BLECommandController commandController;
	@Override
	public IcScriptResultBean executeIcScript(String aid, String scriptString, int tradeType) {
		CommandReturn cmdreturn = new CommandReturn();
		byte[] data = Base64.decode(scriptString);
		cmdreturn = commandController.secondIssuanceRe(aid, data);
		if (cmdreturn == null || cmdreturn.Return_Result != 0) {
			UmpLog.i("失败,应答码:" + (cmdreturn == null ? "null" : Util.toHex(cmdreturn.Return_Result)));
			return null;
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("resultIC:" + cmdreturn.resultIC + "\n");
			if (cmdreturn.resuiltScriptIC != null) {
				sb.append("resuiltScriptIC:"
						+ Util.BinToHex(cmdreturn.resuiltScriptIC, 0, cmdreturn.resuiltScriptIC.length) + "\n");
			}
			if (cmdreturn.resuiltDataIC != null) {
				sb.append("resuiltDataIC:"
						+ Util.BinToHex(cmdreturn.resuiltDataIC, 0, cmdreturn.resuiltDataIC.length) + "\n");
			}
			commandController.getlistener().onShowMessage(sb.toString());

			// A bean is built only when the script result bytes are present, resultIC is 0 and
			// data bytes exist. Every other case returns null, so no rewrite notice follows.
			if (cmdreturn.resuiltScriptIC == null) {
				UmpLog.i("resuiltScriptIC要的值为null,脚本不需要回写或回写失败，不通知脚本回写结果");
				return null;
			} else {
				IcScriptResultBean bean = new IcScriptResultBean();
				bean.icRewriteReslut = Util.BcdToString(cmdreturn.resuiltScriptIC);
				if (cmdreturn.resultIC == 0) {
					if (cmdreturn.resuiltDataIC != null && cmdreturn.resuiltDataIC.length > 0) {
						bean.icResult55 = Util.BcdToString(cmdreturn.resuiltDataIC);
					} else {
						UmpLog.e("cmdret.resuiltDataIC为空");
						return null;
					}
				} else {
					UmpLog.e("cmdret.resultIC不成功");
					return null;
				}
				return bean;
			}
		}
	}

	@Override
	public String encryptData(String orderParam) {
		CommandReturn cmdreturn = new CommandReturn();
		// KeyUpdateUtil turns the order text into MAC input bytes, and the device's PSAM MAC comes
		// back as a BCD string, or as null when the reply or MAC is missing.
		byte[] data = KeyUpdateUtil.getMacPreByte(orderParam);
		cmdreturn = commandController.Get_MAC(0, 1, null, data);
		if (cmdreturn != null && cmdreturn.Return_PSAMMAC != null) {
			String macResult = Util.BcdToString(cmdreturn.Return_PSAMMAC);
			return macResult;
		} else {
			return null;
		}
	}

	@Override
	public void close() {
		if (commandController != null) {
			commandController.release();
		}
	}

	@Override
	public void init(Activity activity, Object callBack) {
		// With a callback of another type, only a log line is written and the controller field is
		// left as it was.
		if (callBack instanceof CommunicationListener) {
			CommunicationListener blecallback = (CommunicationListener) callBack;
			commandController = BLECommandController.GetInstance(activity.getApplicationContext(), blecallback);
			commandController.setlistener(blecallback);
		} else {
			UmpLog.i("初始化艾创蓝牙设备时传入的回调对象不正确!!!");
		}
	}

	@Override
	public void searchDevices(Object listener) {
		if (listener instanceof DeviceSearchListener) {
			DeviceSearchListener bleCallback = (DeviceSearchListener) listener;
			commandController.searchDevices(bleCallback);
		} else {
			UmpLog.i("艾创在搜索蓝牙设备时传入的回调对象的类型不对！！！");
		}
	}

	@Override
	public void connect(String macAddress, Handler handler) {
		// An empty MAC only logs, and the handler receives no message in that case.
		if (TextUtils.isEmpty(macAddress)) {
			UmpLog.i("艾创设备连接时，设备mac为空");
		} else {
			DeviceConnectThread thread = new DeviceConnectThread(this, macAddress, handler);
			thread.start();
		}
	}

	@Override
	public String getDeviceId() {
		try {
			CommandReturn ret = commandController.Get_VendorTerID();
			String deviceId = null;
			if (ret != null) {
				if (ret.Return_Result == 0) {
					// An empty terminal id returns null. Otherwise the bytes are hex-encoded and
					// reformatted by GlobalUtil.formateKsn before being shown and returned. A
					// non-zero result or a missing reply shows a message and returns null.
					if (ret.Return_TerID.length <= 0) {
						return null;
					}
					deviceId = Util.BinToHex(ret.Return_TerID, 0, ret.Return_TerID.length);
					deviceId = GlobalUtil.formateKsn(deviceId);
					commandController.getlistener().onShowMessage(deviceId);
					UmpLog.i("从刷卡器中获取的终端号是：" + deviceId);

				} else {
					commandController.getlistener().onShowMessage("");
				}
			} else {
				commandController.getlistener().onShowMessage("通信失败");
			}
			return deviceId;
		} catch (Exception e) {
			UmpLog.i("艾创蓝牙设备获取终端号失败了!");
		}
		return null;
	}

	

}
