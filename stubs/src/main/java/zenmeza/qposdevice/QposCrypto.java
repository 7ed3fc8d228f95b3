/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，即zenmeza.qpos驱动所连接的蓝牙另一端，
 * 由本工程自写，不是厂商代码。十六进制、3DES、密钥校验值、X9.8 PIN block、银联ECB MAC与TLV
 * 与itron模拟刷卡器相同，直接用com.itron.sim.SimCrypto；这里只放QPOS设备特有的算法（均为公开的行业通用算法）：
 * - 磁道加密（银联TDB方式）：二磁道'='换成'D'，取去掉最后一位后的最右16位（8字节）用磁道密钥3DES-ECB
 *   加密后放回原位，其余明文不变（卡号因此仍可见）。
 * - IC卡应用密文：ISO 9797-1 MAC算法3（X9.19），数据按方法2填充（0x80后补0x00）；过程密钥由卡片主密钥
 *   对ATC分散：左半为加密(000000000000||ATC)，右半为加密(000000000000||ATC取反)。
 */
package zenmeza.qposdevice;

import java.io.ByteArrayOutputStream;

import com.itron.sim.SimCrypto;

/**
 * 类说明: QPOS设备替身特有的算法（其余用SimCrypto）
 */
final class QposCrypto {

	private QposCrypto() {
	}

	/**
	 * 右补pad字符至偶数位后转字节（BCD压缩）
	 */
	static byte[] pack(String digits, char pad) {
		return SimCrypto.unhex(digits.length() % 2 == 0 ? digits : digits + pad);
	}

	/**
	 * 二磁道按TDB方式加密，返回加密后的字符串（'='已换成'D'，长度不变）
	 * @param track2 二磁道明文，至少17位
	 */
	static String encryptTrack(byte[] trackKey, String track2) {
		String s = track2.toUpperCase().replace('=', 'D');
		int n = s.length();
		String tdb = s.substring(n - 17, n - 1);
		String enc = SimCrypto.hex(SimCrypto.encrypt(trackKey, SimCrypto.unhex(tdb)));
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
			chain = SimCrypto.encrypt(left, chain);
		}
		return SimCrypto.encrypt(left, SimCrypto.decrypt(right, chain));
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
		System.arraycopy(SimCrypto.encrypt(cardKey, l), 0, key, 0, 8);
		System.arraycopy(SimCrypto.encrypt(cardKey, r), 0, key, 8, 8);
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
		byte[] yb = SimCrypto.unhex(y.substring(y.length() - 16));
		byte[] ny = new byte[8];
		for (int i = 0; i < 8; i++) {
			ny[i] = (byte) ~yb[i];
		}
		byte[] key = new byte[16];
		System.arraycopy(SimCrypto.encrypt(issuerKey, yb), 0, key, 0, 8);
		System.arraycopy(SimCrypto.encrypt(issuerKey, ny), 0, key, 8, 8);
		return key;
	}
}
