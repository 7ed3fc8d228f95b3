/*
 * Drives a Bluetooth LE card reader through BLECommandController for SwipeChoseActivity. doSwipe
 * picks the EMV or magnetic-only command by terminal type, then hands the PSAM number, encrypted
 * track, field 55 data, card serial and PIN block of the CommandReturn to activity callbacks.
 * After a PIN block, or in card-number mode without one, requestPinMac has the reader compute a
 * MAC over a string of amount, location, trace number, terminal ID and PIN. State is shared
 * through activity fields (amount, traceNo, location, terlId, cardPin, dataBack), which these
 * methods both read and write.
 */
package com.dallanex.upay;

import android.text.TextUtils;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.dallanex.upay.swipe.BleKeyUpdateController;
import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;
import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.util.Encode;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.Arrays;

public class BleSwipeDevice implements ResultCallback {

	/**
	 * Passed to both GetInstance and setlistener; doSwipe and fetchTerminalId reach it again
	 * through getlistener() to show messages.
	 */
	private BleCommunicationListener listener;
	private BLECommandController bleController;
	SwipeChoseActivity activity;
	
	public BleSwipeDevice(SwipeChoseActivity activity) {
		this.activity = activity;
		listener = new BleCommunicationListener(this);
		bleController = BLECommandController.GetInstance(activity, listener);
		bleController.setlistener(listener);
	}
	
	
	/**
	 * Logs every CommandReturn field on one line; the other byte arrays print through
	 * Arrays.toString as lists of signed bytes, or "null".
	 */
	public static void logReturn(final CommandReturn c) {
		String str = "aa [Return_Version=" + c.Return_Version
				+ ", c.Return_Result=" + c.Return_Result
				+ ", c.Return_RecvData="
				+ Arrays.toString(c.Return_RecvData)
				+ ", c.Return_CheckValue="
				+ Arrays.toString(c.Return_CheckValue)
				+ ", c.Return_PSAMNo=" + Arrays.toString(c.Return_PSAMNo)
				+ ", c.Return_PSAMRandom="
				+ Arrays.toString(c.Return_PSAMRandom)
				+ ", c.Return_PSAMPIN="
				+ hidden(c.Return_PSAMPIN) + ", c.Return_PSAMMAC="
				+ Arrays.toString(c.Return_PSAMMAC) + ", c.Return_PSAMTrack="
				+ Arrays.toString(c.Return_PSAMTrack) + ", c.Return_Vendor="
				+ Arrays.toString(c.Return_Vendor) + ", c.Return_TerID="
				+ Arrays.toString(c.Return_TerID) + ", c.Return_ENCCardNo="
				+ Arrays.toString(c.Return_ENCCardNo) + ", c.Return_CardNo="
				+ hidden(c.Return_CardNo) + ", c.Return_Track2="
				+ hidden(c.Return_Track2) + ", c.Return_Track3="
				+ hidden(c.Return_Track3) + ", c.Return_TerSerialNo="
				+ Arrays.toString(c.Return_TerSerialNo) + ", c.Return_PAN="
				+ hidden(c.Return_PAN) + ", c.Return_Cmd="
				+ Arrays.toString(c.Return_Cmd) + ", c.Return_TerVersion="
				+ Arrays.toString(c.Return_TerVersion)
				+ ", c.Return_Userinput="
				+ Arrays.toString(c.Return_Userinput) + ", c.Return_Cash="
				+ Arrays.toString(c.Return_Cash) + ", c.Return_Order="
				+ c.Return_Order + ", c.Return_ThroughDate="
				+ Arrays.toString(c.Return_ThroughDate)
				+ ", c.Return_DataEnc="
				+ Arrays.toString(c.Return_DataEnc) + ", resuiltScriptIC="
				+ Arrays.toString(c.resuiltScriptIC) + ", resuiltDataIC="
				+ Arrays.toString(c.resuiltDataIC) + ", resultIC="
				+ c.resultIC + ", CardType=" + c.CardType + ", CardSerial="
				+ Arrays.toString(c.CardSerial) + ", CVM="
				+ Arrays.toString(c.CVM) + ", emvDataInfo="
				+ Arrays.toString(c.emvDataInfo) + ", emvinfo="
				+ c.emvinfo + ", getClass()=" + c.getClass()
				+ ", hashCode()=" + c.hashCode() + ", toString()="
				+ "]";
		UmpLog.i("命令返回数据:" + str);
	}

	// 卡号、磁道与密码块不写进日志
	private static String hidden(byte[] data) {
		// Yields only "null" or a fixed mask, so the log shows whether the field was present but
		// not its length.
		return data == null ? "null" : "******";
	}

	/**
	 * Sets a new traceNo and the current location on the activity and in dataBack, logs the MAC
	 * string with the PIN removed, and has the reader compute the MAC over getMacPreByte of that
	 * string; onGetMacDo gets the result from Util.BcdToString, or null. With no controller
	 * nothing is reported.
	 */
	private void requestPinMac(String pin) {
		activity.traceNo = GlobalUtil.getPostRpid();
		activity.location = ((UmpAppliction) activity.getApplicationContext())
				.getFormatLocation();
		activity.dataBack.putExtra("posLocation",activity.location);
		activity.dataBack.putExtra("traceNo",activity.traceNo);
		// An amount of "0" is stored back as empty, so the MAC string gets no amount; "100" stays
		// as it is.
		if("0".equals(new String(activity.amount))){
			activity.amount = "".getBytes();
		}
		String strmac = SwipeCmd.getMacString(new String(activity.amount),
				activity.location, activity.traceNo, activity.terlId, pin);
		UmpLog.i("requestMac请求计算mac串" + SwipeCmd.withoutPin(strmac, pin));
		if (bleController != null) {
			CommandReturn cmdret = new CommandReturn();
			cmdret = bleController.Get_MAC(0, 1, null, KeyUpdateUtil.getMacPreByte(strmac));
			if (cmdret != null && cmdret.Return_PSAMMAC != null) {
				String macStr = Util.BcdToString(cmdret.Return_PSAMMAC);
				UmpLog.i("结果mac串" + macStr);
				activity.onGetMacDo(macStr);
			} else {
				activity.onGetMacDo(null);

				UmpLog.i("cmdret!=null");
			}
		}
	}

	/**
	 * IC卡刷卡
	 */
	private CommandReturn statEmvSwipe(byte[] amount, int cardReadMode) {
		CommandReturn cret = new CommandReturn();
		TransactionInfo info = new TransactionInfo();
		TransactionDateTime transactionDateTime = new TransactionDateTime();
		transactionDateTime.setDateTime(Util.getCurrentDateYY());

		TransationTime time = new TransationTime();
		time.setTime(Util.getCurrentTime());

		TransationCurrencyCode currencyCode = new TransationCurrencyCode();
		currencyCode.setCode("0156");

		TransationType type = new TransationType();
		type.setType(SwipeBaseActivity.ICTYPE);

		info.setDateTime(transactionDateTime);
		info.setCurrencyCode(currencyCode);
		info.setTime(time);
		info.setType(type);

		String strEnable10Slot_int = "10101011";
		String strEnable10Slot_decimal = "01010011";
		int dec_enable10Slot_int = Util.binaryStr2Byte(strEnable10Slot_int);
		int dec_enable10Slot_decimal = Util
				.binaryStr2Byte(strEnable10Slot_decimal);
		// A null or empty amount is sent as the literal "0", any other amount as its decoded
		// string.
		if (amount == null || amount.length == 0) {
			UmpLog.i("无金额方式");
			cret = bleController.statEmvSwiper(cardReadMode, 1, 1, 1,
					new byte[] { (byte) dec_enable10Slot_int,
							(byte) dec_enable10Slot_decimal, 0x00, 0x00 },
					null, "0", null, 30, info);

		} else {
			// 确认交易金额
			String am = new String(amount);
			UmpLog.i("有金额方式:" + am);
			cret = bleController.statEmvSwiper(cardReadMode, 1, 1, 1,
					new byte[] { (byte) dec_enable10Slot_int,
							(byte) dec_enable10Slot_decimal, 0x00, 0x00 },
					null, am, null, 30, info);

		}
		
		return cret;
	}

	/**
	 * Joins each byte's signed decimal value without separators: {0x01, 0x02} gives "12", {(byte)
	 * 0xFF} gives "-1"; null gives null and an empty array gives "".
	 */
	public static final String bytesToIntString(final byte[] b) {
		if (b == null)
			return null;
		final int[] intB = new int[b.length];
		for (int i = 0, len = intB.length; i < len; i++) {
			intB[i] = b[i];
		}
		StringBuffer sb = new StringBuffer();
		for (int t : intB) {
			sb.append(t);
		}
		return sb.toString();
	}

	@Override
	public DeviceKeyUpdater startSession(SwipeBaseActivity context,
			KeyUpdateCallback callback) {
		return new BleKeyUpdateController(context,bleController, callback);
	}


	@Override
	public void stopSession() {
	}


	/**
	 * Unlike requestPinMac, this keeps the stored location, uses an empty amount and PIN, skips
	 * getMacPreByte, and sets the new traceNo on the activity only, not in dataBack.
	 */
	@Override
	public void requestBindMac(boolean showAmount) {
		if (bleController != null) {
			activity.traceNo = GlobalUtil.getPostRpid();
			String strmac = SwipeCmd.getMacString("", activity.location, activity.traceNo,
					activity.terlId, "");
			CommandReturn cmdret = new CommandReturn();
			cmdret = bleController.Get_MAC(0, 1, null, strmac.getBytes());
			if (cmdret != null && cmdret.Return_PSAMMAC != null) {

				String macStr = Util.BcdToString(cmdret.Return_PSAMMAC);
				UmpLog.i("结果mac串" + macStr);
				activity.onGetMacDo(macStr);
			} else {
				activity.onGetMacDo(null);

				UmpLog.i("cmdret!=null");
			}
		} else {
			UmpLog.e("绑定操作时commandtest为空");
		}
	}

	@Override
	public void swipeForPayment(byte[] amount) {
		// Payment swipes use read mode 1 and card-number swipes mode 0; the mode decides whether a
		// missing PIN block fails the swipe.
		doSwipe(amount,1);
	}
	
	public void doSwipe(byte[] amount,int cardReadMode){
		CommandReturn cmdret = null;
		// A non-negative terminal type routes to the EMV command; the flag set here also picks the
		// prompt in BleCommunicationListener.onWaitingOper.
		if(BleKeyUpdateController.isNonNegative(bleController.getTerminalType())){
			activity.isSupportIcDevice = true;
			cmdret = statEmvSwipe(amount, cardReadMode);
		}else{
			activity.isSupportIcDevice = false;
			if (amount == null || amount.length == 0) {
				UmpLog.i("非IC卡设备无金额方式");
				 cmdret = bleController.Get_ExtCtrlConOperator(
							cardReadMode, 1, 1, 1, (byte) 0x0F, null, null,
							null, 30);

			} else {
				// 确认交易金额
				UmpLog.i("非IC卡设备有金额方式");
				cmdret = bleController.Get_ExtCtrlConOperator(
						cardReadMode, 1, 1, 1, (byte) 0x0F, null, amount,
						null, 30);
			}
			
		}
		UmpLog.i( "返回结果");

		// Returning here skips the log dump and every track, EMV and MAC callback.
		if (cmdret != null && cmdret.Return_Result == 0x0A) {// 用户中止了交易
			bleController.getlistener().onShowMessage("用户取消了本次操作");
			UmpLog.i("BluetoothSwipePay", "cmdtest getksn=用户取消了本次操作");
			activity.onUswipeFailedDo("用户取消了本次操作");
			return;
		}
		if (cmdret != null) {
			logReturn(cmdret);
			// A PSAM number or EMV data counts as a read; without either a connection failure is
			// reported, yet the checks below still run on the same result.
			if (cmdret.Return_PSAMNo != null || cmdret.emvDataInfo != null) {
				UmpLog.i("BluetoothSwipePay", "获取psamno成功");
			} else {
				activity.onConnectFailedDo();
				bleController.getlistener().onShowMessage(null);
				UmpLog.i("BluetoothSwipePay", "获取psamno失败");

			}

			// The encrypted track goes to onGetEnTrackDo; without it the swipe is reported failed
			// and onGetEnTrackDo receives null.
			if (cmdret.Return_PSAMTrack != null) {
				String enTrack = Util.BcdToString(cmdret.Return_PSAMTrack);
				activity.onGetEnTrackDo(enTrack);
				UmpLog.i("BluetoothSwipePay", "cmdtest PSAMTrack="
						+ enTrack);
			} else {
				activity.onUswipeFailedDo("操作失败，请重试！");
				activity.onGetEnTrackDo(null);
				UmpLog.i("BluetoothSwipePay", "cmdtest PSAMTrack=null");

			}
			if (cmdret.emvDataInfo != null) {
				UmpLog.i("BluetoothSwipePay", "cmdtest 55域="
						+ Util.BcdToString(cmdret.emvDataInfo));
				// The card serial is left-padded with zeros to three characters: {0x01} gives "1"
				// then "001", {0x12} gives "18" then "018"; longer values stay. Without a serial
				// onGetEmvData is not called.
				if (cmdret.CardSerial != null) {
					UmpLog.i("BluetoothSwipePay", "cmdtest CardSerial="
							+ Util.BcdToString(cmdret.CardSerial));
					String field55 = Encode.bytesToHexStr(cmdret.emvDataInfo);
					String cardSn = bytesToIntString(cmdret.CardSerial);
					if (cardSn.length() == 1) {
						cardSn = "00" +cardSn;
					} else if (cardSn.length() == 2) {
						cardSn =  "0" +cardSn;
					} 
					activity.onGetEmvData(field55, cardSn);
				} 
			} else {
				UmpLog.i("BluetoothSwipePay", "IC卡信息为空");
			}
			if (cmdret.Return_PSAMPIN != null) {

				bleController.getlistener().onShowMessage("成功获取了psam卡的pin值");
				// An all-'F' PIN string becomes an empty PIN; either way it is stored as cardPin
				// and the "pin" extra, then used for the MAC.
				String pin= Util.BcdToString(cmdret.Return_PSAMPIN);
				//获取口令错误
				if("FFFFFFFFFFFFFFFFFFFFFFFF".equals(pin)){
					pin = "";
				}
				activity.cardPin = pin;
				activity.dataBack.putExtra("pin", activity.cardPin);
				if (pin!=null && !pin.equals(""))
					UmpLog.e("BluetoothSwipePay", "pin获取成功");
				else
					UmpLog.e("BluetoothSwipePay", "pin获取失败");
				requestPinMac(pin);
			} else {
				// Card-number mode still requests a MAC with an empty PIN; payment mode fails when
				// no PIN block came back.
				if(cardReadMode == 0){
					requestPinMac("");
				}else{
					activity.onUswipeFailedDo("操作失败，请重试！");
					bleController.getlistener().onShowMessage(null);
					UmpLog.i("BluetoothSwipePay", "cmdtest pasmpin=null");
				}

			}
		} else {
			
			// A null CommandReturn from either command counts as a lost connection.
			activity.onConnectFailedDo();
			bleController.getlistener().onShowMessage("cmdret = null");
			UmpLog.i("BluetoothSwipePay", "cmdret = null");
		}
	
	}


	@Override
	public void detectDevice() {
		// OnDevicePresentDo runs on a new thread, not the caller's.
		new DevicePresentThread(this).start();
	}


	@Override
	public void swipeForCardNo(byte[] amount) {
		doSwipe(amount,0);
	}


	@Override
	public void requestQueryMac() {
		requestPinMac("");
	}

	@Override
	public void readTerminalId() {
		fetchTerminalId();
	}
	
	protected void fetchTerminalId() {
		// On result 0 the terminal ID bytes are converted with Util.BinToHex, formatted by
		// formateKsn and shown; an empty formatted ID counts as a connection failure, otherwise
		// the activity gets the Bluetooth device type and then the ID.
		CommandReturn cmdret = bleController.Get_VendorTerID();
		if (cmdret != null) {
			if (cmdret.Return_Result == 0) {
				byte[] sn = cmdret.Return_TerID;
				String tid = "";
				// A zero-length ID array produces no callback at all.
				if (sn.length > 0) {
					tid = GlobalUtil.formateKsn(Util.BinToHex(cmdret.Return_TerID, 0,
							cmdret.Return_TerID.length));
					bleController.getlistener().onShowMessage(tid);
					if (TextUtils.isEmpty(tid)) {
						activity.onConnectFailedDo();
					} else {
						activity.deviceListener.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_BLUETOOTH);
						activity.onGetTerIdDo(tid, "");
					}
				}

			} else {
				UmpLog.i("cmret.Return_Result != 0x00");
				activity.onConnectFailedDo();

			}
		} else {
			bleController.getlistener().onShowMessage("通信失败");
			activity.onConnectFailedDo();

		}
	}

}
