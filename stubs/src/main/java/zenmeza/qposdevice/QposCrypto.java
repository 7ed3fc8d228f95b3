/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，即zenmeza.qpos驱动所连接的蓝牙另一端，
 * 由本工程自写，不是厂商代码。这里是设备用的算法（均为公开的行业通用算法），付款服务器替身
 * 也可以按同样的算法验证MAC、解密PIN和磁道：
 * - 3DES：ECB，16字节双倍长密钥为EDE（K1K2K1），8字节为单DES。
 * - 密钥校验值：用明文密钥加密8字节0x00，取前4字节。
 * - PIN block：ANSI X9.8（ISO 9564格式0），PIN域"0"+长度+PIN右补F至16位，账号域"0000"+卡号去掉
 *   校验位后的最右12位，异或后用PIN密钥3DES-ECB加密。
 * - MAC：银联POS“ECB”算法：数据右补0x00至8的倍数，按8字节分组依次异或得8字节，转成16个大写十六进制
 *   字符，前8个字符用MAC密钥加密，结果与后8个字符异或后再加密，取前4字节。
 * - 磁道加密（银联TDB方式）：二磁道'='换成'D'，取去掉最后一位后的最右16位（8字节）用磁道密钥3DES-ECB
 *   加密后放回原位，其余明文不变（卡号因此仍可见）。
 * - IC卡应用密文：ISO 9797-1 MAC算法3（X9.19），数据按方法2填充（0x80后补0x00）；过程密钥由卡片主密钥
 *   对ATC分散：左半为加密(000000000000||ATC)，右半为加密(000000000000||ATC取反)。
 */
package zenmeza.qposdevice;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明: QPOS设备替身的算法与十六进制工具
 */
final class QposCrypto {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private QposCrypto() {
	}

	/**
	 * 字节转大写十六进制串，null返回null
	 */
	static String hex(byte[] data) {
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
	 * 十六进制串转字节（大小写均可），长度为奇数或含非十六进制字符时抛IllegalArgumentException
	 */
	static byte[] unhex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("十六进制串长度不对: " + hex);
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("不是十六进制串: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * 右补pad字符至偶数位后转字节（BCD压缩）
	 */
	static byte[] pack(String digits, char pad) {
		return unhex(digits.length() % 2 == 0 ? digits : digits + pad);
	}

	private static byte[] des(byte[] key, byte[] data, int mode) {
		if (data.length % 8 != 0) {
			throw new IllegalArgumentException("数据长度不是8的倍数: " + data.length);
		}
		try {
			SecretKeySpec spec;
			Cipher cipher;
			if (key.length == 8) {
				spec = new SecretKeySpec(key, "DES");
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			} else if (key.length == 16 || key.length == 24) {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, key.length);
				if (key.length == 16) {
					System.arraycopy(key, 0, k, 16, 8);
				}
				spec = new SecretKeySpec(k, "DESede");
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			} else {
				throw new IllegalArgumentException("密钥长度不对: " + key.length);
			}
			cipher.init(mode, spec);
			return cipher.doFinal(data);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("DES运算失败", e);
		}
	}

	/**
	 * 3DES（8字节密钥时为单DES）ECB加密，数据须为8的倍数
	 */
	static byte[] encrypt(byte[] key, byte[] data) {
		return des(key, data, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 3DES（8字节密钥时为单DES）ECB解密，数据须为8的倍数
	 */
	static byte[] decrypt(byte[] key, byte[] data) {
		return des(key, data, Cipher.DECRYPT_MODE);
	}

	/**
	 * 密钥校验值（4字节）
	 */
	static byte[] checkValue(byte[] clearKey) {
		byte[] kcv = new byte[4];
		System.arraycopy(encrypt(clearKey, new byte[8]), 0, kcv, 0, 4);
		return kcv;
	}

	/**
	 * 银联POS ECB算法的MAC（4字节）
	 */
	static byte[] macEcb(byte[] macKey, byte[] data) {
		byte[] fold = new byte[8];
		for (int i = 0; i < data.length; i++) {
			fold[i % 8] ^= data[i];
		}
		byte[] h = hex(fold).getBytes();
		byte[] left = new byte[8];
		byte[] right = new byte[8];
		System.arraycopy(h, 0, left, 0, 8);
		System.arraycopy(h, 8, right, 0, 8);
		byte[] t = encrypt(macKey, left);
		for (int i = 0; i < 8; i++) {
			t[i] ^= right[i];
		}
		t = encrypt(macKey, t);
		byte[] mac = new byte[4];
		System.arraycopy(t, 0, mac, 0, 4);
		return mac;
	}

	/**
	 * X9.8格式0的PIN block密文（8字节）
	 * @param pin 4至12位数字
	 * @param pan 卡号
	 */
	static byte[] pinBlock(byte[] pinKey, String pin, String pan) {
		StringBuilder pinField = new StringBuilder();
		pinField.append('0').append(HEX[pin.length()]).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		byte[] block = unhex(pinField.toString());
		String digits = pan.replaceAll("[^0-9]", "");
		String panField = digits.length() < 13 ? "0000000000000000"
				: "0000" + digits.substring(digits.length() - 13, digits.length() - 1);
		byte[] panBytes = unhex(panField);
		for (int i = 0; i < 8; i++) {
			block[i] ^= panBytes[i];
		}
		return encrypt(pinKey, block);
	}

	/**
	 * 二磁道按TDB方式加密，返回加密后的字符串（'='已换成'D'，长度不变）
	 * @param track2 二磁道明文，至少17位
	 */
	static String encryptTrack(byte[] trackKey, String track2) {
		String s = track2.toUpperCase().replace('=', 'D');
		int n = s.length();
		String tdb = s.substring(n - 17, n - 1);
		String enc = hex(encrypt(trackKey, unhex(tdb)));
		return s.substring(0, n - 17) + enc + s.substring(n - 1);
	}

	/**
	 * ISO 9797-1 MAC算法3（X9.19），数据按方法2填充，返回8字节
	 */
	static byte[] macX919(byte[] key16, byte[] data) {
		ByteArrayOutputStream padded = new ByteArrayOutputStream();
		padded.write(data, 0, data.length);
		padded.write(0x80);
		while (padded.size() % 8 != 0) {
			padded.write(0);
		}
		byte[] d = padded.toByteArray();
		byte[] left = new byte[8];
		byte[] right = new byte[8];
		System.arraycopy(key16, 0, left, 0, 8);
		System.arraycopy(key16, 8, right, 0, 8);
		byte[] chain = new byte[8];
		for (int p = 0; p < d.length; p += 8) {
			for (int i = 0; i < 8; i++) {
				chain[i] ^= d[p + i];
			}
			chain = encrypt(left, chain);
		}
		return encrypt(left, decrypt(right, chain));
	}

	/**
	 * 由卡片主密钥和ATC分散出应用密文的过程密钥（16字节）
	 */
	static byte[] sessionKey(byte[] cardKey, int atc) {
		byte[] l = new byte[8];
		byte[] r = new byte[8];
		l[6] = (byte) (atc >> 8);
		l[7] = (byte) atc;
		r[6] = (byte) ~(atc >> 8);
		r[7] = (byte) ~atc;
		byte[] key = new byte[16];
		System.arraycopy(encrypt(cardKey, l), 0, key, 0, 8);
		System.arraycopy(encrypt(cardKey, r), 0, key, 8, 8);
		return key;
	}

	/**
	 * EMV方式A分散卡片主密钥：Y为卡号与序列号拼接后的最右16位，主密钥为加密(Y)||加密(Y取反)
	 */
	static byte[] deriveCardKey(byte[] issuerKey, String pan, String panSeq) {
		String y = pan + panSeq;
		while (y.length() < 16) {
			y = "0" + y;
		}
		byte[] yb = unhex(y.substring(y.length() - 16));
		byte[] ny = new byte[8];
		for (int i = 0; i < 8; i++) {
			ny[i] = (byte) ~yb[i];
		}
		byte[] key = new byte[16];
		System.arraycopy(encrypt(issuerKey, yb), 0, key, 0, 8);
		System.arraycopy(encrypt(issuerKey, ny), 0, key, 8, 8);
		return key;
	}
}
