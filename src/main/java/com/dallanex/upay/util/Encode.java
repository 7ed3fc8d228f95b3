package com.dallanex.upay.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 类说明: 摘要、RSA 公钥加密与十六进制转换
 */
public class Encode {

	/**
	 * 方    法：MD5
	 * 功能说明：字符串（UTF-8）的 MD5 摘要
	 * @param str 原文，为 null 时返回空串
	 * @return 32 位小写十六进制
	 */
	public static String MD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			return SaveDataHelp.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			UmpLog.e("Encode", "MD5 error:" + e);
			return "";
		}
	}

	/**
	 * 方    法：enCoder
	 * 功能说明：用 RSA 公钥加密字符串（RSA/ECB/PKCS1Padding）
	 * @param plain 明文，按 UTF-8 取字节
	 * @param publicKeyHex 公钥：X.509（SubjectPublicKeyInfo）DER 编码的十六进制
	 * @return 密文的大写十六进制；出错时返回空串
	 */
	public static String enCoder(String plain, String publicKeyHex) {
		if (plain == null || publicKeyHex == null) {
			return "";
		}
		try {
			byte[] keyBytes = SaveDataHelp.StringToBytes(publicKeyHex);
			if (keyBytes == null) {
				UmpLog.e("Encode", "公钥格式错误");
				return "";
			}
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return bytesToHexStr(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			UmpLog.e("Encode", "RSA加密错误:" + e);
			return "";
		}
	}

	/**
	 * 方    法：bytesToHexStr
	 * 功能说明：字节数组转大写十六进制字符串
	 * @param bytes 为 null 时返回空串
	 */
	public static String bytesToHexStr(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return SaveDataHelp.bytesToHexString(bytes);
	}

	/**
	 * 方    法：BmpToBytes
	 * 功能说明：图片压缩为 PNG 字节
	 * @param bmp 为 null 时返回空数组
	 */
	public static byte[] BmpToBytes(Bitmap bmp) {
		if (bmp == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
