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

	/**
	 * 发卡行应用密文主密钥（测试用），卡片主密钥由它按卡号和序列号分散
	 */
	public static final String ISSUER_AC_KEY = "404142434445464748494A4B4C4D4E4F";
	/**
	 * IC卡应用标识（银联借记）
	 */
	static final String DEFAULT_AID = "A000000333010101";

	private static final Pattern TRACK2 = Pattern.compile("(\\d{13,19})[=D](\\d{4})(\\d{3})(\\d*)");

	/**
	 * 二磁道（或IC卡二磁道等效数据）明文，分隔符为'D'
	 */
	final String track2;
	final String pan;
	/**
	 * 有效期YYMM
	 */
	final String expiry;
	final boolean ic;
	/**
	 * 卡片序列号（0~99）
	 */
	final int panSeq;
	/**
	 * 持卡人输入的密码，null表示不输密码直接确认
	 */
	final String pin;
	final String aid = DEFAULT_AID;
	/**
	 * 卡片应用密文主密钥
	 */
	final byte[] cardKey;

	/**
	 * 应用交易计数器
	 */
	private int atc = 0;

	private QposCard(String track2, boolean ic, int panSeq, String pin) {
		Matcher m = TRACK2.matcher(track2 == null ? "" : track2.toUpperCase());
		if (!m.matches()) {
			throw new IllegalArgumentException("二磁道格式不对（卡号13~19位、分隔符、有效期4位、服务码3位）: " + track2);
		}
		if (pin != null && pin.length() > 0 && !pin.matches("[0-9]{4,12}")) {
			throw new IllegalArgumentException("密码须为空或4至12位数字");
		}
		this.track2 = track2.toUpperCase().replace('=', 'D');
		this.pan = m.group(1);
		this.expiry = m.group(2);
		this.ic = ic;
		this.panSeq = panSeq;
		this.pin = pin == null || pin.length() == 0 ? null : pin;
		String seq = String.valueOf(panSeq);
		this.cardKey = QposCrypto.deriveCardKey(SimCrypto.unhex(ISSUER_AC_KEY), pan, seq.length() < 2 ? "0" + seq : seq);
	}

	/**
	 * 一张磁条卡
	 * @param track2 二磁道明文，如"6222020200112233445=49121200000000000"
	 * @param pin 持卡人在设备上输入的密码，null或""表示不输密码
	 */
	public static QposCard magnetic(String track2, String pin) {
		return new QposCard(track2, false, 0, pin);
	}

	/**
	 * 一张IC卡（插卡）
	 * @param track2 二磁道等效数据明文
	 * @param panSeq 卡片序列号，如"001"或"1"（0~99）
	 * @param pin 持卡人在设备上输入的密码，null或""表示不输密码
	 */
	public static QposCard ic(String track2, String panSeq, String pin) {
		int seq;
		try {
			seq = Integer.parseInt(panSeq);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("卡片序列号须为数字: " + panSeq);
		}
		if (seq < 0 || seq > 99) {
			throw new IllegalArgumentException("卡片序列号须为0~99: " + panSeq);
		}
		return new QposCard(track2, true, seq, pin);
	}

	synchronized int nextAtc() {
		atc = (atc + 1) & 0xFFFF;
		return atc;
	}
}
