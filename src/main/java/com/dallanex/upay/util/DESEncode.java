package com.dallanex.upay.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明: 请求报文的 DES 加密（DES/ECB/PKCS5Padding）
 */
public class DESEncode {
	private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 方    法：getDesKey
	 * 功能说明：生成本次请求的 DES 密钥
	 * @return 8 位随机字母数字，其 ASCII 字节即密钥
	 */
	public static String getDesKey() {
		StringBuilder sb = new StringBuilder(8);
		for (int i = 0; i < 8; i++) {
			sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 方    法：encrypt
	 * 功能说明：DES 加密
	 * @param data 明文
	 * @param key 密钥，取前 8 字节
	 * @return 密文
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, 0, 8, "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(data);
	}

	/**
	 * 方    法：byte2hex
	 * 功能说明：字节数组转大写十六进制字符串
	 */
	public static String byte2hex(byte[] b) {
		return Encode.bytesToHexStr(b);
	}
}
