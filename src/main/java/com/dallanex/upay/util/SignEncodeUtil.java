package com.dallanex.upay.util;

import android.app.Activity;
import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明: 无密码键盘刷卡器（软加密，uposType=2）的密钥与签名
 * 签到（401012）下发的 workKey 为 144 位大写十六进制，分三组各 48 位，依次为 PIN 密钥、MAC 密钥、磁道密钥
 * （与 KeyUpdateTask 的顺序相同）；每组前 32 位为双倍长 3DES 密钥，其后 8 位为校验值
 * （密钥对 8 字节 0 做 3DES 加密的前 4 字节），最后 8 位不用。
 * 校验通过的 workKey 保存为本机默认密钥，供 PIN 加密与报文摘要使用。
 */
public class SignEncodeUtil {
	/** 本地保存默认密钥的键 */
	private static final String KEY_DEFAULT_KEY = "UmpDefaultWorkKey";
	private static final int KEY_PIN = 0;
	private static final int KEY_MAC = 1;

	/**
	 * 方    法：upDateDefaultKey
	 * 功能说明：校验并保存签到下发的工作密钥
	 * @param workKey 144 位大写十六进制
	 * @return 三组密钥的校验值都正确并已保存时返回 true
	 */
	public static boolean upDateDefaultKey(String workKey, Activity activity) {
		if (workKey == null || workKey.length() < 144 || !workKey.substring(0, 144).matches("[0-9A-F]+")) {
			UmpLog.e("SignEncodeUtil", "工作密钥格式错误");
			return false;
		}
		String[] keys = KeyUpdateUtil.getThreeKeyStringArray(workKey);
		for (int i = 0; i < keys.length; i++) {
			byte[] key = SaveDataHelp.StringToBytes(keys[i].substring(0, 32));
			String checkValue = keys[i].substring(32, 40);
			try {
				String kcv = Encode.bytesToHexStr(tripleDes(key, new byte[8])).substring(0, 8);
				if (!kcv.equals(checkValue)) {
					UmpLog.e("SignEncodeUtil", "第" + (i + 1) + "组密钥校验值错误");
					return false;
				}
			} catch (Exception e) {
				UmpLog.e("SignEncodeUtil", "密钥校验错误:" + e);
				return false;
			}
		}
		SaveDataHelp.saveData(activity, KEY_DEFAULT_KEY, workKey.substring(0, 144));
		return true;
	}

	/**
	 * 方    法：getKeyDigest
	 * 功能说明：本机默认密钥的摘要，签到时上送，服务器据此判断是否需下发新密钥
	 * @return 默认密钥（144 位十六进制串的 ASCII）的 MD5 大写十六进制；没有默认密钥时返回空串
	 */
	public static String getKeyDigest(Context context) {
		String workKey = SaveDataHelp.readData(context, KEY_DEFAULT_KEY);
		if (workKey.length() == 0) {
			return "";
		}
		return Encode.MD5(workKey).toUpperCase();
	}

	/**
	 * 方    法：getWaitDigestStr
	 * 功能说明：交易报文摘要（dataDigest）
	 * 待签名串为各参数（null 作空串）依次用“|”连接：
	 * posId|traceNo|posLocation|merId|amount|enTrack|reserved|terminalData，按 UTF-8 取字节；
	 * 有默认密钥时用 MAC 密钥（第二组前 16 字节）做 HmacMD5，否则做 MD5；结果为大写十六进制
	 * @param terminalData 签到返回的随机数（randomNumber）
	 */
	public static String getWaitDigestStr(Context context, String posId, String traceNo, String posLocation,
			String merId, String amount, String enTrack, String reserved, String terminalData) {
		String[] fields = { posId, traceNo, posLocation, merId, amount, enTrack, reserved, terminalData };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(StringUtil.makeSafe(fields[i]));
		}
		String data = sb.toString();
		byte[] macKey = readKey(context, KEY_MAC);
		if (macKey == null) {
			return Encode.MD5(data).toUpperCase();
		}
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(macKey, "HmacMD5"));
			return Encode.bytesToHexStr(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			UmpLog.e("SignEncodeUtil", "摘要计算错误:" + e);
			return "";
		}
	}

	/**
	 * 方    法：enCoderPin
	 * 功能说明：PIN 加密（ANSI X9.8 / ISO 9564 格式 0）
	 * PIN 块 = "0" + PIN 长度（1 位十六进制）+ PIN，右补 F 至 16 位；
	 * 卡号块 = "0000" + 卡号去掉校验位后的右 12 位；卡号不是 13 位以上纯数字（如掩码卡号）时卡号块为 16 个 0；
	 * 两块异或后用 PIN 密钥（第一组）做 3DES（DESede/ECB/NoPadding）加密
	 * @param pin 4~12 位数字
	 * @param cardNo 卡号
	 * @return 16 位大写十六进制；PIN 格式错误或没有默认密钥时返回空串
	 */
	public static String enCoderPin(String pin, String cardNo, Context context) {
		if (pin == null || !pin.matches("[0-9]{4,12}")) {
			UmpLog.e("SignEncodeUtil", "PIN格式错误");
			return "";
		}
		byte[] pinKey = readKey(context, KEY_PIN);
		if (pinKey == null) {
			UmpLog.e("SignEncodeUtil", "没有PIN密钥，请先签到");
			return "";
		}
		StringBuilder pinField = new StringBuilder();
		pinField.append('0').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String panField = "0000000000000000";
		String pan = cardNo == null ? "" : cardNo.replace(" ", "");
		if (pan.matches("[0-9]{13,}")) {
			panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		}
		byte[] pinBytes = SaveDataHelp.StringToBytes(pinField.toString());
		byte[] panBytes = SaveDataHelp.StringToBytes(panField);
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) (pinBytes[i] ^ panBytes[i]);
		}
		try {
			return Encode.bytesToHexStr(tripleDes(pinKey, block));
		} catch (Exception e) {
			UmpLog.e("SignEncodeUtil", "PIN加密错误:" + e);
			return "";
		}
	}

	/**
	 * 读取默认密钥中的一组（16 字节），没有时返回 null
	 */
	private static byte[] readKey(Context context, int index) {
		String workKey = SaveDataHelp.readData(context, KEY_DEFAULT_KEY);
		if (workKey.length() < 144) {
			return null;
		}
		return SaveDataHelp.StringToBytes(KeyUpdateUtil.getThreeKeyStringArray(workKey)[index].substring(0, 32));
	}

	/**
	 * 双倍长密钥 3DES（K1K2K1）ECB 加密，数据长度为 8 的倍数
	 */
	private static byte[] tripleDes(byte[] key16, byte[] data) throws Exception {
		byte[] key24 = new byte[24];
		System.arraycopy(key16, 0, key24, 0, 16);
		System.arraycopy(key16, 0, key24, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
		return cipher.doFinal(data);
	}
}
