/*
 * 替身说明：本文件是 itron 刷卡器 SDK 替身（stubs/）所用的模拟刷卡器的算法部分，由本工程自写，
 * 不是厂商代码。模拟设备（SimReader）与付款服务器替身都可以用这里的算法加解密与校验。
 *
 * 算法（均为公开的行业通用算法）：
 * - 3DES：ECB，16 字节密钥为双倍长 EDE（K1K2K1），8 字节密钥为单 DES。
 * - 密钥校验值 KCV：用明文密钥加密 8 字节 0x00，取结果的前若干字节（通常 4 字节）。
 * - PIN block：ANSI X9.8（ISO 9564 格式 0），PIN 域 "0"+长度+PIN 右补 F 至 16 位，
 *   账号域 "0000"+卡号去掉校验位后的最右 12 位，两者异或后用 PIN 密钥 3DES-ECB 加密。
 * - MAC：银联 POS“ECB”算法：数据右补 0x00 至 8 的倍数，按 8 字节分组依次异或得 8 字节，
 *   转成 16 个大写十六进制字符，前 8 个字符用 MAC 密钥加密，结果与后 8 个字符异或后再加密，
 *   取结果前 4 字节（即十六进制的前 8 个字符）作为 MAC。
 * - 磁道加密：二磁道 '=' 换成 'D'，右补 'F' 至 16 位的倍数后按十六进制转字节，用磁道密钥 3DES-ECB 加密。
 * - 发卡行脚本：IC 卡执行 71/72 脚本，第二次应用密文取 55 域、授权应答码与脚本数据的 SHA-1 前 8 字节。
 */
package com.itron.sim;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 模拟刷卡器的算法集合（静态方法）
 */
public final class SimCrypto {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private SimCrypto() {
	}

	/**
	 * 字节转大写十六进制串
	 */
	public static String hex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制串转字节（大小写均可），长度为奇数或含非十六进制字符时抛 IllegalArgumentException
	 */
	public static byte[] unhex(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.trim();
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("十六进制串长度为奇数: " + hex);
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("不是十六进制串: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	// 16 字节双倍长密钥扩成 24 字节（K1K2K1），8 字节为单 DES
	private static SecretKeySpec keySpec(byte[] key) {
		if (key.length == 8) {
			return new SecretKeySpec(key, "DES");
		}
		if (key.length == 16) {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			return new SecretKeySpec(k, "DESede");
		}
		if (key.length == 24) {
			return new SecretKeySpec(key, "DESede");
		}
		throw new IllegalArgumentException("密钥长度不对: " + key.length);
	}

	private static byte[] run(byte[] key, byte[] data, boolean encrypt) {
		if (data.length % 8 != 0) {
			throw new IllegalArgumentException("数据长度不是 8 的倍数: " + data.length);
		}
		try {
			SecretKeySpec spec = keySpec(key);
			Cipher cipher = Cipher.getInstance(spec.getAlgorithm() + "/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
			return cipher.doFinal(data);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("DES 运算失败", e);
		}
	}

	/**
	 * 3DES（或单 DES）ECB 加密，数据须为 8 的倍数
	 */
	public static byte[] encrypt(byte[] key, byte[] data) {
		return run(key, data, true);
	}

	/**
	 * 3DES（或单 DES）ECB 解密，数据须为 8 的倍数
	 */
	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(key, data, false);
	}

	/**
	 * 密钥校验值：明文密钥加密 8 字节 0 的结果（8 字节，使用方自取前几字节）
	 */
	public static byte[] checkValue(byte[] clearKey) {
		return encrypt(clearKey, new byte[8]);
	}

	/**
	 * 数据右补 0x00 至 8 的倍数后按 8 字节分组依次异或
	 */
	private static byte[] xorFold(byte[] data) {
		byte[] r = new byte[8];
		if (data == null) {
			return r;
		}
		for (int i = 0; i < data.length; i++) {
			r[i % 8] ^= data[i];
		}
		return r;
	}

	/**
	 * 银联 POS ECB 算法的 MAC，返回 4 字节（十六进制即 8 个字符）
	 */
	public static byte[] mac(byte[] macKey, byte[] data) {
		byte[] h = hex(xorFold(data)).getBytes();
		byte[] left = new byte[8];
		byte[] right = new byte[8];
		System.arraycopy(h, 0, left, 0, 8);
		System.arraycopy(h, 8, right, 0, 8);
		byte[] t = encrypt(macKey, left);
		for (int i = 0; i < 8; i++) {
			t[i] ^= right[i];
		}
		t = encrypt(macKey, t);
		byte[] out = new byte[4];
		System.arraycopy(t, 0, out, 0, 4);
		return out;
	}

	/**
	 * ANSI X9.8 格式 0 的 PIN block（加密后 8 字节）
	 * @param pin 4 至 12 位数字
	 * @param pan 卡号（少于 13 位时账号域全 0）
	 */
	public static byte[] pinBlock(byte[] pinKey, String pin, String pan) {
		if (pin == null || pin.length() < 4 || pin.length() > 12 || !pin.matches("[0-9]+")) {
			throw new IllegalArgumentException("PIN 须为 4 至 12 位数字");
		}
		StringBuilder pinField = new StringBuilder();
		pinField.append('0').append(HEX[pin.length()]).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		byte[] block = unhex(pinField.toString());
		byte[] panField = unhex(panField(pan));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		return encrypt(pinKey, block);
	}

	/**
	 * X9.8 账号域："0000" + 卡号去掉最后一位校验位后的最右 12 位
	 */
	private static String panField(String pan) {
		String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
		if (digits.length() < 13) {
			return "0000000000000000";
		}
		return "0000" + digits.substring(digits.length() - 13, digits.length() - 1);
	}

	/**
	 * 二磁道明文：'=' 换成 'D'，右补 'F' 至 16 位的倍数后转字节
	 */
	public static byte[] trackPlain(String track2) {
		StringBuilder sb = new StringBuilder(track2.toUpperCase().replace('=', 'D'));
		while (sb.length() % 16 != 0) {
			sb.append('F');
		}
		return unhex(sb.toString());
	}

	/**
	 * 二磁道解密：解密后去掉末尾的 F，'D' 换回 '='（服务器替身用）
	 */
	public static String decryptTrack(byte[] trackKey, byte[] cipher) {
		String s = hex(decrypt(trackKey, cipher));
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == 'F') {
			end--;
		}
		return s.substring(0, end).replace('D', '=');
	}

	/**
	 * IC 卡执行发卡行脚本（联机后的二次授权），两种模拟刷卡器共用
	 * @param field55 卡片交易时给出的 55 域（十六进制）
	 * @param authCode 授权应答码（两位，"00" 为批准），不是两位时取脚本数据里的 8A
	 * @param script 发卡行数据（TLV：91 认证数据，71/72 脚本模板）
	 * @return {脚本结果（每个脚本 0x20 加 4 字节脚本标识，无脚本时为 null）, 卡片返回的 9F26、9F27、9F36、95}；
	 *         数据格式不对时为 null
	 */
	public static byte[][] issuerScript(String field55, String authCode, byte[] script) {
		List<Tlv> tlvs;
		List<Tlv> cardTlvs;
		ByteArrayOutputStream results = new ByteArrayOutputStream();
		try {
			tlvs = parseTlv(script);
			cardTlvs = parseTlv(unhex(field55));
			for (Tlv t : tlvs) {
				if ("71".equals(t.tag) || "72".equals(t.tag)) {
					byte[] id = find(parseTlv(t.value), "9F18");
					// 高半字节 2 为执行成功，后跟 4 字节脚本标识
					results.write(0x20);
					byte[] sid = new byte[4];
					if (id != null) {
						System.arraycopy(id, 0, sid, 0, Math.min(4, id.length));
					}
					results.write(sid, 0, 4);
				}
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		String arc = authCode;
		if (arc == null || arc.length() != 2) {
			byte[] a = find(tlvs, "8A");
			arc = a == null ? "" : new String(a);
		}
		boolean approved = "00".equals(arc);
		byte[] atc = find(cardTlvs, "9F36");
		byte[] tvr = find(cardTlvs, "95");
		byte[] cryptogram = new byte[8];
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(unhex(field55));
			md.update(arc.getBytes());
			md.update(script);
			System.arraycopy(md.digest(), 0, cryptogram, 0, 8);
		} catch (Exception e) {
			return null;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		putTlv(data, "9F26", cryptogram);
		putTlv(data, "9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) });
		putTlv(data, "9F36", atc == null ? new byte[] { 0x00, 0x01 } : atc);
		putTlv(data, "95", tvr == null ? new byte[5] : tvr);
		return new byte[][] { results.size() == 0 ? null : results.toByteArray(), data.toByteArray() };
	}

	/**
	 * 一条 BER-TLV（只取一层）
	 */
	public static final class Tlv {
		public final String tag;
		public final byte[] value;

		Tlv(String tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}
	}

	/**
	 * 解析一层 BER-TLV（IC 卡 55 域、发卡行脚本），格式不对时抛 IllegalArgumentException
	 */
	public static List<Tlv> parseTlv(byte[] data) {
		List<Tlv> list = new ArrayList<Tlv>();
		int p = 0;
		while (p < data.length) {
			// 00 与 FF 为填充字节
			if (data[p] == 0x00 || data[p] == (byte) 0xFF) {
				p++;
				continue;
			}
			int tagStart = p;
			if ((data[p++] & 0x1F) == 0x1F) {
				while (p < data.length && (data[p] & 0x80) != 0) {
					p++;
				}
				p++;
			}
			if (p >= data.length) {
				throw new IllegalArgumentException("TLV 截断");
			}
			byte[] tag = new byte[p - tagStart];
			System.arraycopy(data, tagStart, tag, 0, tag.length);
			int len = data[p++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				if (n > 2 || p + n > data.length) {
					throw new IllegalArgumentException("TLV 长度错误");
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (data[p++] & 0xFF);
				}
			} else if (len == 0x80) {
				throw new IllegalArgumentException("TLV 长度错误");
			}
			if (p + len > data.length) {
				throw new IllegalArgumentException("TLV 截断");
			}
			byte[] value = new byte[len];
			System.arraycopy(data, p, value, 0, len);
			p += len;
			list.add(new Tlv(hex(tag), value));
		}
		return list;
	}

	/**
	 * 在一层 TLV 中找某个标签的值，没有时返回 null
	 */
	public static byte[] find(List<Tlv> list, String tag) {
		for (Tlv t : list) {
			if (t.tag.equalsIgnoreCase(tag)) {
				return t.value;
			}
		}
		return null;
	}

	/**
	 * 组一条 TLV（值长度不超过 255）
	 */
	public static void putTlv(ByteArrayOutputStream out, String tag, byte[] value) {
		byte[] t = unhex(tag);
		out.write(t, 0, t.length);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.write(value, 0, value.length);
	}
}
