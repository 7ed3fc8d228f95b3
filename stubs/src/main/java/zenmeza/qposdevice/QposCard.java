/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，由本工程自写，不是厂商代码。
 * 运行或测试交给设备的一张银行卡（刷磁条卡或插IC卡），连同持卡人在设备键盘上输入的密码。
 */
package zenmeza.qposdevice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.itron.sim.SimCrypto;

/**
 * 类说明: 交给设备的一张卡
 */
public final class QposCard {

	private static final Pattern TRACK2 = Pattern.compile("(\\d{13,19})[=D](\\d{4})(\\d{3})(\\d*)");

	/**
	 * 二磁道（或IC卡二磁道等效数据）明文，分隔符为'D'
	 */
	final String track2;
	final String pan;
	/**
	 * IC卡给出的55域（十六进制），磁条卡为null
	 */
	final String field55;
	/**
	 * IC卡卡片序列号（两位数字），磁条卡为null
	 */
	final String serial;
	/**
	 * 持卡人输入的密码，null表示不输密码直接确认
	 */
	final String pin;

	private QposCard(String track2, String field55, String serial, String pin) {
		Matcher m = TRACK2.matcher(track2 == null ? "" : track2.toUpperCase());
		if (!m.matches()) {
			throw new IllegalArgumentException("二磁道格式不对（卡号13~19位、分隔符、有效期4位、服务码3位）: " + track2);
		}
		if (pin != null && pin.length() > 0 && !pin.matches("[0-9]{4,12}")) {
			throw new IllegalArgumentException("密码须为空或4至12位数字");
		}
		this.track2 = track2.toUpperCase().replace('=', 'D');
		this.pan = m.group(1);
		this.pin = pin == null || pin.length() == 0 ? null : pin;
		if (field55 != null) {
			SimCrypto.parseTlv(SimCrypto.unhex(field55));
			if (!serial.matches("[0-9]{1,2}")) {
				throw new IllegalArgumentException("卡片序列号须为0~99: " + serial);
			}
		}
		this.field55 = field55;
		this.serial = field55 == null ? null : String.format("%02d", Integer.parseInt(serial));
	}

	/**
	 * 一张磁条卡
	 * @param track2 二磁道明文，如"6222020200112233445=49121200000000000"
	 * @param pin 持卡人在设备上输入的密码，null或""表示不输密码
	 */
	public static QposCard magnetic(String track2, String pin) {
		return new QposCard(track2, null, null, pin);
	}

	/**
	 * 一张IC卡（插卡）
	 * @param track2 二磁道等效数据明文
	 * @param field55 卡片给出的55域（十六进制TLV）
	 * @param serial 卡片序列号，如"1"或"01"（0~99）
	 * @param pin 持卡人在设备上输入的密码，null或""表示不输密码
	 */
	public static QposCard ic(String track2, String field55, String serial, String pin) {
		return new QposCard(track2, field55, serial, pin);
	}
}
