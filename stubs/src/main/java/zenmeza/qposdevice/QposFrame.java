/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，由本工程自写，不是厂商代码。
 * 设备一侧的数据包拆包与组包，包格式与驱动zenmeza.qpos.Controller.Packet相同：
 * [0]帧头0x4D，[1..2]长度LEN（=6+N），[3]命令，[4]子命令，[5]超时秒数（应答原样带回），
 * [6]请求为包模式、应答为状态码，[7..8]数据域长度N，[9..]数据域，最后1字节为[3]到数据域末尾的异或值。
 */
package zenmeza.qposdevice;

/**
 * 类说明: 设备收到的一个请求包
 */
final class QposFrame {

	/**
	 * 帧头
	 */
	static final int HEAD = 0x4D;

	/**
	 * 整包
	 */
	final byte[] raw;

	QposFrame(byte[] raw) {
		this.raw = raw;
	}

	/**
	 * 缓冲开头（须为帧头）的一个整包的长度，数据不够时返回-1
	 */
	static int frameLength(byte[] buf, int count) {
		if (count < 3) {
			return -1;
		}
		int total = ((buf[1] & 0xFF) << 8 | (buf[2] & 0xFF)) + 4;
		return count >= total ? total : -1;
	}

	int command() {
		return raw[3] & 0xFF;
	}

	int subCommand() {
		return raw[4] & 0xFF;
	}

	/**
	 * 请求的包模式
	 */
	int mode() {
		return raw.length > 6 ? raw[6] & 0xFF : -1;
	}

	/**
	 * 请求的超时时间（秒）
	 */
	int timeout() {
		return raw.length > 5 ? raw[5] & 0xFF : 0;
	}

	/**
	 * 长度字段与整包一致、校验正确
	 */
	boolean isValid() {
		if (raw.length < 10) {
			return false;
		}
		int n = (raw[7] & 0xFF) << 8 | (raw[8] & 0xFF);
		if (n + 10 != raw.length) {
			return false;
		}
		byte crc = 0;
		for (int i = 3; i < raw.length - 1; i++) {
			crc ^= raw[i];
		}
		return crc == raw[raw.length - 1];
	}

	/**
	 * 数据域
	 */
	byte[] data() {
		byte[] d = new byte[raw.length - 10];
		System.arraycopy(raw, 9, d, 0, d.length);
		return d;
	}

	/**
	 * 组应答包：命令、子命令、超时与请求相同
	 */
	byte[] reply(int status, byte[] data) {
		byte[] d = data == null ? new byte[0] : data;
		byte[] p = new byte[d.length + 10];
		int len = d.length + 6;
		p[0] = (byte) HEAD;
		p[1] = (byte) (len >> 8);
		p[2] = (byte) len;
		p[3] = raw.length > 3 ? raw[3] : 0;
		p[4] = raw.length > 4 ? raw[4] : 0;
		p[5] = raw.length > 5 ? raw[5] : 0;
		p[6] = (byte) status;
		p[7] = (byte) (d.length >> 8);
		p[8] = (byte) d.length;
		System.arraycopy(d, 0, p, 9, d.length);
		byte crc = 0;
		for (int i = 3; i < p.length - 1; i++) {
			crc ^= p[i];
		}
		p[p.length - 1] = crc;
		return p;
	}
}
