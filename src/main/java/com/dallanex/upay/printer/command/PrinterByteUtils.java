/*
 * Byte helpers for building printer data: one joins two arrays into a fresh one, the other parses
 * hex text through SaveDataHelp.
 */
package com.dallanex.upay.printer.command;

import com.dallanex.upay.util.SaveDataHelp;

/**
 * 打印数据的字节工具
 */
public class PrinterByteUtils {

	/**
	 * 拼接两个字节数组，返回 a 在前 b 在后的新数组；null 当作空数组
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null) {
			a = new byte[0];
		}
		if (b == null) {
			b = new byte[0];
		}
		// For example, {0x1B,0x40} and {0x0A} give {0x1B,0x40,0x0A}, and two nulls give an empty
		// array.
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * 十六进制字符串转字节数组，格式不对（奇数长度或非十六进制字符）时返回 null
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		// Only null is checked here; every other parsing rule is that of
		// SaveDataHelp.StringToBytes.
		return SaveDataHelp.StringToBytes(hex);
	}
}
