/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，即zenmeza.qpos驱动所连接的蓝牙另一端，
 * 由本工程自写，不是厂商代码。十六进制、3DES、密钥校验值、X9.8 PIN block、银联ECB MAC与TLV
 * 与itron模拟刷卡器相同，直接用com.itron.sim.SimCrypto；这里只放QPOS设备特有的算法（均为公开的行业通用算法）：
 * - 磁道加密（银联TDB方式）：二磁道'='换成'D'，取去掉最后一位后的最右16位（8字节）用磁道密钥3DES-ECB
 *   加密后放回原位，其余明文不变（卡号因此仍可见）。
 */
package zenmeza.qposdevice;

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
}
