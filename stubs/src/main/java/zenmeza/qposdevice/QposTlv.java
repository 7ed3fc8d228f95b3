/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，由本工程自写，不是厂商代码。
 * IC卡数据（55域、发卡行脚本）用的BER-TLV组包与解析。
 */
package zenmeza.qposdevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明: 一条BER-TLV，以及组包、解析的静态方法
 */
final class QposTlv {

	/**
	 * 标签（大写十六进制）
	 */
	final String tag;
	/**
	 * 值
	 */
	final byte[] value;

	private QposTlv(String tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * 写一条TLV（值不超过255字节）
	 */
	static void put(ByteArrayOutputStream out, String tag, byte[] value) {
		byte[] t = QposCrypto.unhex(tag);
		out.write(t, 0, t.length);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	/**
	 * 写一条值为十六进制串的TLV
	 */
	static void put(ByteArrayOutputStream out, String tag, String hexValue) {
		put(out, tag, QposCrypto.unhex(hexValue));
	}

	/**
	 * 解析一层TLV，跳过00与FF填充字节；格式不对时抛IllegalArgumentException
	 */
	static List<QposTlv> parse(byte[] data, int offset, int length) {
		List<QposTlv> list = new ArrayList<QposTlv>();
		int p = offset;
		int end = offset + length;
		while (p < end) {
			if (data[p] == 0x00 || data[p] == (byte) 0xFF) {
				p++;
				continue;
			}
			int tagStart = p;
			if ((data[p++] & 0x1F) == 0x1F) {
				while (p < end && (data[p] & 0x80) != 0) {
					p++;
				}
				p++;
			}
			if (p >= end) {
				throw new IllegalArgumentException("TLV截断");
			}
			byte[] tag = new byte[p - tagStart];
			System.arraycopy(data, tagStart, tag, 0, tag.length);
			int len = data[p++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				if (n > 2 || p + n > end) {
					throw new IllegalArgumentException("TLV长度错误");
				}
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | (data[p++] & 0xFF);
				}
			} else if (len == 0x80) {
				throw new IllegalArgumentException("TLV长度错误");
			}
			if (p + len > end) {
				throw new IllegalArgumentException("TLV截断");
			}
			byte[] value = new byte[len];
			System.arraycopy(data, p, value, 0, len);
			p += len;
			list.add(new QposTlv(QposCrypto.hex(tag), value));
		}
		return list;
	}

	/**
	 * 找某标签的第一个值，没有时返回null
	 */
	static byte[] find(List<QposTlv> list, String tag) {
		for (QposTlv t : list) {
			if (t.tag.equalsIgnoreCase(tag)) {
				return t.value;
			}
		}
		return null;
	}
}
