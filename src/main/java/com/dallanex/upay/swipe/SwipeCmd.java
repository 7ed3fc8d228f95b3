/*
 * Wraps a CommandController for the audio card reader and turns each blocking command result into
 * calls on SwipeCommandListener. Most command methods call the controller, then report each
 * expected field through the callback, with null or an empty string when the return or the field
 * is missing. The static helpers prepare inputs for these commands: the card number from track 2,
 * the MAC input string and PAN bytes. exitDevice unregisters the controller's receiver and then
 * releases the device.
 */
package com.dallanex.upay.swipe;

import android.content.Context;
import android.text.TextUtils;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

public class SwipeCmd {
	private final SwipeCommandListener callback;
	public CommandController cmdctrl;

	public SwipeCmd(Context context, SwipeCommandListener cb) {
		this.callback = cb;
		cmdctrl = new CommandController(context, callback);
	}

	/**
	 * Takes the text before the first 'D'; "1234D5678" gives "1234", and a null value, an empty
	 * value or one without 'D' gives "".
	 */
	public static String getCardNoFromTrack2(String track2) {
		String cardNo = "";
		if (!TextUtils.isEmpty(track2)) {
			int position = track2.indexOf("D");
			if (position >= 0) {// 有分隔符
				cardNo = track2.substring(0, position);
			}
		}
		return cardNo;
	}

	/**
	 * Nulls become empty strings, then the parts are joined in a fixed order: amount "100",
	 * location "A", trace "7", terminal "T" and pin "P" give "100A7TP".
	 */
	public static String getMacString(String amount, String location,
			String traceNo, String terminalId, String pin) {
		StringBuffer sb = new StringBuffer();
		amount = (amount == null) ? "" : amount;
		location = (location == null) ? "" : location;
		traceNo = (traceNo == null) ? "" : traceNo;
		terminalId = (terminalId == null) ? "" : terminalId;
		pin = (pin == null) ? "" : pin;
		sb.append(amount).append(location).append(traceNo).append(terminalId)
				.append(pin);
		UmpLog.i("请求计算MAC串" + withoutPin(sb.toString(), pin));
		return sb.toString();
	}

	/**
	 * getMacString的结果去掉末尾的密码块，供写日志
	 */
	public static String withoutPin(String macString, String pin) {
		// Cuts pin.length characters off the end, so "100A7TP" with pin "P" gives "100A7T"; it
		// must get the same pin the string was built with.
		return macString.substring(0, macString.length() - (pin == null ? 0 : pin.length()));
	}

	/**
	 * Drops the last digit and keeps the 12 digits before it. "1234567890123456" gives
	 * "456789012345", which padded to "0000456789012345" becomes 8 bytes; a card number shorter
	 * than 12 gives null.
	 */
	public static byte[] getPanByteFromCardNo(String cardNo) {
		byte[] panRs = null;
		if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 12) {
			// 取除最后一位外的后12位
			String lastStr = cardNo.substring(cardNo.length() - 13,
					cardNo.length() - 1);
			lastStr = "0000" + lastStr; // 前补4位0
			panRs = KeyUpdateUtil.hexStringToByteArray(lastStr);
		}
		return panRs;
	}

	public void exitDevice() {
		UmpLog.i("准备释放资源");
		try {
			// Exceptions here are only printed, so ReleaseDevice still runs.
			cmdctrl.unregisterServiceReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cmdctrl.ReleaseDevice();
		UmpLog.i("释放资源完成");
	}

	public void getCard() {// 获取卡片
		getCtrlCmd("0".getBytes(), 0);
	}

	public CommandController getCmdCtrl() {
		return cmdctrl;
	}

	public void getCtrlCmd(byte[] amount) {
		getCtrlCmd(amount, 1);
	}

	/**
	 * Decodes three fields in the order KSN, track, PIN: the PSAM number as raw bytes to a string,
	 * and the track and PIN through BcdToString. A null return makes all three callbacks receive
	 * null.
	 */
	public void getCtrlCmd(byte[] amount, int show) {
		CommandReturn ret = new CommandReturn();

		byte acckey = (byte) 0x14;

		byte entr = 1;
		byte intr = 2;
		byte timeout = 3;
		byte[] track = null;
		ret = cmdctrl.Get_ExtCtrlConOperator(show, entr, intr, timeout, acckey,
				track, amount, null, 50);

		UmpLog.i("返回结果");
		if (ret != null && ret.Return_PSAMNo != null) {// 终端号
			String termno = new String(ret.Return_PSAMNo);
			callback.onGetKsn(termno);
			UmpLog.i("SwipeCmd", "cmdtest getksn=" + termno);
		} else {
			callback.onGetKsn(null);
			UmpLog.i("SwipeCmd", "cmdtest getksn=null");
		}
		if (ret != null && ret.Return_PSAMTrack != null) {
			String enTrack = Util.BcdToString(ret.Return_PSAMTrack);
			callback.onGetEnTrack(enTrack);
			UmpLog.i("SwipeCmd", "cmdtest PSAMTrack=" + enTrack);
		} else {
			callback.onGetEnTrack(null);
			UmpLog.i("SwipeCmd", "cmdtest PSAMTrack=null");
		}
		if (ret != null && ret.Return_PSAMPIN != null) {// 密码
			String pin = Util.BcdToString(ret.Return_PSAMPIN);
			UmpLog.i("SwipeCmd", "cmdtest getpin=******"); // 密码块不写进日志
			callback.onGetPSAMPIN(pin);
		} else {
			callback.onGetPSAMPIN(null);
			UmpLog.i("SwipeCmd", "cmdtest getpin=null");
		}
	}

	public boolean getEnTrack() {
		CommandReturn ret = new CommandReturn();
		// On failure the callback gets "" rather than null, and the method returns false.
		ret = cmdctrl.Get_EncTrack(0, 1, null, 30);
		boolean result = true;
		if (ret != null && ret.Return_PSAMTrack != null) {// 密文
			String enTrack = Util.BcdToString(ret.Return_PSAMTrack);
			callback.onGetEnTrack(enTrack);
		} else {
			result = false;
			callback.onGetEnTrack("");
		}
		return result;
	}

	public void getMac(byte[] macData) {
		CommandReturn ret = new CommandReturn();
		ret = cmdctrl.Get_MAC(0, 0, null, macData);
		if (ret != null && ret.Return_PSAMMAC != null) {
			String mac = Util.BcdToString(ret.Return_PSAMMAC);
			callback.onGetMac(mac);
		} else {
			callback.onGetMac(null);
			UmpLog.e("test", "mac-->null");
		}

	}

	public void getPin(byte[] priData) {
		CommandReturn ret = new CommandReturn();
		byte[] accNo = "0".getBytes();
		// The terminal ID is read first, so onGetTerlId fires before onGetPSAMPIN.
		getTerID();
		ret = cmdctrl.Get_PIN(0, 0, accNo, null, priData, 50);
		if (ret != null && ret.Return_PSAMPIN != null) {
			String pin = Util.BcdToString(ret.Return_PSAMPIN);
			UmpLog.i("SwipeCmd", "cmdtest getpin=******"); // 密码块不写进日志
			callback.onGetPSAMPIN(pin);
		} else {
			callback.onGetPSAMPIN(null);
			UmpLog.i("SwipeCmd", "cmdtest getpin=null");
		}
	}

	public void getTerID() {
		CommandReturn ret = new CommandReturn();
		ret = cmdctrl.Get_VendorTerID();
		if (ret != null && ret.Return_TerID != null) {
			String termno = new String(ret.Return_TerID);
			UmpLog.i("SwipeCmd", "cmdtest terID=" + termno);
			callback.onGetTerlId(termno, "");
		} else {
			callback.onGetTerlId(null, null);
		}
	}

	public int setKey(byte[] key, byte[] checkValue) {
		CommandReturn ret = new CommandReturn();
		ret = cmdctrl.Get_RenewKey(key, checkValue, null);
		// Returns the controller's Return_Result unchanged and makes no callback.
		return ret.Return_Result;
	}

	public int setKeys(byte[] key, byte[] checkValue, byte[] macKey) {
		CommandReturn ret = new CommandReturn();
		ret = cmdctrl.Get_RenewKey(key, checkValue, macKey);
		return ret.Return_Result;
	}
}
