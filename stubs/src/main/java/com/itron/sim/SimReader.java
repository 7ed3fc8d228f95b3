/*
 * 替身说明：本文件是 itron 刷卡器 SDK 替身（stubs/）背后的模拟刷卡器本身，由本工程自写，不是厂商代码。
 * 共三台模拟设备，各一个实例：
 *   SimReader.BLE     —— 蓝牙刷卡器（名称 "AC…"），由 BLECommandController 使用；
 *   SimReader.PINPAD  —— 带密码键盘的音频刷卡器，由 CommandController 使用；
 *   SimReader.CSWIPER —— 不带密码键盘的音频刷卡器，由 cswiper4.CSwiper 使用。
 * 每台出厂时装好一把密钥（磁道、PIN、MAC 共用，支付服务器替身按终端号记着同一把），应用签到后换成下发的工作密钥。
 * 运行/测试通过这里的静态实例控制设备：在位与否、终端号、交给设备的卡、在键盘上输入的 PIN、按取消，
 * 并可读出设备里的密钥与应用写入的 IC 参数。算法见 SimCrypto。
 */
package com.itron.sim;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * 模拟刷卡器：设备状态 + 给运行/测试用的控制方法 + 给 SDK 替身用的设备操作
 */
public final class SimReader {

	/** 出厂主密钥（TMK）默认值，工作密钥由服务器用它加密下发 */
	private static final String DEFAULT_TMK = "0123456789ABCDEFFEDCBA9876543210";

	/** 等待结果：拿到了 */
	public static final int OK = 0;
	/** 等待结果：超时 */
	public static final int TIMEOUT = 1;
	/** 等待结果：用户按了取消 */
	public static final int CANCELLED = 2;
	/** 等待结果：设备不在位（拔出/断开） */
	public static final int ABSENT = 3;
	/** 等待结果：调用方线程被中断（停止刷卡） */
	public static final int STOPPED = 4;

	/** 蓝牙刷卡器 */
	public static final SimReader BLE = new SimReader("AC01SIM", "20:15:0A:01:00:01", "880000000001", true,
			"5B258EC47E1B3BA9453E1B161CAB8DFC");
	/** 带密码键盘的音频刷卡器 */
	public static final SimReader PINPAD = new SimReader(null, null, "880000000002", false,
			"C2D9FAD7D71A9C8A898264A2B27CA829");
	/** 不带密码键盘的音频刷卡器（自带数据密钥，应用不向它写密钥） */
	public static final SimReader CSWIPER = new SimReader(null, null, "880000000003", false,
			"91A19964F01FE8098CF3B908675B0499");

	private static volatile long waitLimitMs = -1;

	/**
	 * 设备在位状态变化的通知（SDK 替身内部用）
	 */
	public interface Watcher {
		void onPresenceChanged(SimReader reader, boolean present);
	}

	/**
	 * 交给设备的一张卡
	 */
	public static final class Card {
		/** 二磁道明文，分隔符为 '=' */
		public final String track2;
		/** 卡号（取自二磁道） */
		public final String pan;
		/** 有效期 YYMM（取自二磁道） */
		public final String expiry;
		/** IC 卡 55 域（十六进制），磁条卡为 null */
		public final String field55;
		/** 卡片序列号，磁条卡为 null */
		public final String cardSerial;

		Card(String track2, String field55, String cardSerial) {
			String t = track2.trim().toUpperCase().replace('D', '=');
			int sep = t.indexOf('=');
			if (sep < 12 || sep > 19 || t.length() < sep + 5 || !t.substring(0, sep).matches("[0-9]+")
					|| !t.substring(sep + 1).matches("[0-9]+")) {
				throw new IllegalArgumentException("二磁道格式不对: " + track2);
			}
			this.track2 = t;
			this.pan = t.substring(0, sep);
			this.expiry = t.substring(sep + 1, sep + 5);
			if (field55 != null) {
				SimCrypto.parseTlv(SimCrypto.unhex(field55));
				if (cardSerial == null || !cardSerial.matches("[0-9]{1,3}") || Integer.parseInt(cardSerial) > 255) {
					throw new IllegalArgumentException("卡片序列号须为 0 至 255: " + cardSerial);
				}
			}
			this.field55 = field55 == null ? null : field55.toUpperCase();
			this.cardSerial = field55 == null ? null : cardSerial;
		}

		public boolean isIc() {
			return field55 != null;
		}

		/** 屏蔽卡号：前 6 位 + * + 后 4 位 */
		public String maskedPan() {
			StringBuilder sb = new StringBuilder(pan.substring(0, 6));
			for (int i = 10; i < pan.length(); i++) {
				sb.append('*');
			}
			return sb.append(pan.substring(pan.length() - 4)).toString();
		}
	}

	private final String name;
	private final String address;
	private final String defaultTerminalId;
	private final boolean defaultPresent;
	/** 出厂时装好的密钥（磁道、PIN、MAC 共用），支付服务器按终端号记着同一把 */
	private final String factoryKey;
	private final CopyOnWriteArrayList<Watcher> watchers = new CopyOnWriteArrayList<Watcher>();

	private volatile int generation;
	private boolean present;
	private String terminalId;
	private byte[] tmk;
	private byte[] trackKey;
	private byte[] pinKey;
	private byte[] macKey;
	private final Map<Integer, Map<Integer, String>> parameters = new TreeMap<Integer, Map<Integer, String>>();
	private Card pendingCard;
	private Card activeCard;
	private Card slotCard;
	private String pendingPin;
	private boolean cancelPending;
	private String lastAmount;
	private String lastTransactionType;

	private SimReader(String name, String address, String terminalId, boolean present, String factoryKey) {
		this.factoryKey = factoryKey;
		this.name = name;
		this.address = address;
		this.defaultTerminalId = terminalId;
		this.defaultPresent = present;
		reset();
	}

	// ---------------------------------------------------------------- 运行/测试用的控制方法

	/**
	 * 三台设备都恢复出厂状态；旧的 SDK 对象从此失效（断开、不再收到通知）
	 */
	public static void resetAll() {
		BLE.reset();
		PINPAD.reset();
		CSWIPER.reset();
		waitLimitMs = -1;
	}

	/**
	 * 所有等待（等卡、等密码）最多等这么久（毫秒），小于 0 表示按应用给的超时
	 */
	public static void setWaitLimit(long ms) {
		waitLimitMs = ms;
	}

	/**
	 * 设备在位：蓝牙刷卡器开机在范围内 / 音频刷卡器插在耳机孔上
	 */
	public void setPresent(boolean p) {
		boolean changed;
		synchronized (this) {
			changed = present != p;
			present = p;
			notifyAll();
		}
		if (changed) {
			for (Watcher w : watchers) {
				w.onPresenceChanged(this, p);
			}
		}
	}

	public synchronized boolean isPresent() {
		return present;
	}

	/**
	 * 耳机孔里插着音频刷卡器（两种中任一种）：音频 SDK 只能看出耳机孔插了东西，看不出插的是哪一种
	 */
	public static boolean audioJackPlugged() {
		return PINPAD.isPresent() || CSWIPER.isPresent();
	}

	public synchronized void setTerminalId(String id) {
		terminalId = id;
	}

	public synchronized String getTerminalId() {
		return terminalId;
	}

	/** 蓝牙名称（蓝牙刷卡器用） */
	public String getName() {
		return name;
	}

	/** 蓝牙地址（蓝牙刷卡器用） */
	public String getAddress() {
		return address;
	}

	/** 设备持有的明文磁道密钥（十六进制），未装入为 null */
	public synchronized String getTrackKey() {
		return SimCrypto.hex(trackKey);
	}

	/** 设备持有的明文 PIN 密钥（十六进制），未装入为 null */
	public synchronized String getPinKey() {
		return SimCrypto.hex(pinKey);
	}

	/** 设备持有的明文 MAC 密钥（十六进制），未装入为 null */
	public synchronized String getMacKey() {
		return SimCrypto.hex(macKey);
	}

	/**
	 * 交给设备一张卡（刷卡/插卡），下一次读卡时取走
	 * @param track2 二磁道明文，如 "6222020200112233445=49121200000000000"
	 * @param field55 IC 卡 55 域十六进制，磁条卡传 null
	 * @param cardSerial 卡片序列号（如 "001"），磁条卡传 null
	 */
	public synchronized void insertCard(String track2, String field55, String cardSerial) {
		pendingCard = new Card(track2, field55, cardSerial);
		notifyAll();
	}

	/**
	 * 刷一张磁条卡
	 */
	public void swipeCard(String track2) {
		insertCard(track2, null, null);
	}

	/**
	 * 在设备键盘上输入 PIN 并确认；"" 表示不输密码直接确认
	 */
	public synchronized void enterPin(String pin) {
		if (pin == null || (pin.length() > 0 && !pin.matches("[0-9]{4,12}"))) {
			throw new IllegalArgumentException("PIN 须为空或 4 至 12 位数字");
		}
		pendingPin = pin;
		notifyAll();
	}

	/**
	 * 在设备上按取消：当前（或下一次）等卡/等密码以取消结束
	 */
	public synchronized void pressCancel() {
		cancelPending = true;
		notifyAll();
	}

	/**
	 * 应用写入的 IC 参数
	 * @param type 0 为公钥（RID），1 为 AID
	 * @return 序号 → 数据十六进制
	 */
	public synchronized Map<Integer, String> getParameters(int type) {
		Map<Integer, String> m = parameters.get(type);
		return m == null ? new TreeMap<Integer, String>() : new TreeMap<Integer, String>(m);
	}

	/** 最近一次交易设备显示的金额（应用传入的原样），无金额为 null */
	public synchronized String getLastAmount() {
		return lastAmount;
	}

	/** 最近一次 IC 交易的交易类型（应用传入的原样） */
	public synchronized String getLastTransactionType() {
		return lastTransactionType;
	}

	// ---------------------------------------------------------------- SDK 替身用的设备操作

	private synchronized void reset() {
		generation++;
		watchers.clear();
		terminalId = defaultTerminalId;
		tmk = SimCrypto.unhex(DEFAULT_TMK);
		trackKey = SimCrypto.unhex(factoryKey);
		pinKey = trackKey;
		macKey = trackKey;
		parameters.clear();
		pendingCard = null;
		activeCard = null;
		slotCard = null;
		pendingPin = null;
		cancelPending = false;
		lastAmount = null;
		lastTransactionType = null;
		present = defaultPresent;
		notifyAll();
	}

	/**
	 * 设备代次：resetAll 之后加一，SDK 对象据此判断自己是否已失效
	 */
	public int generation() {
		return generation;
	}

	public void addWatcher(Watcher w) {
		watchers.addIfAbsent(w);
	}

	public void removeWatcher(Watcher w) {
		watchers.remove(w);
	}

	/** 终端号的 ASCII 字节 */
	public synchronized byte[] terminalIdBytes() {
		return terminalId == null ? null : terminalId.getBytes();
	}

	/** KSN 的“交错”形式：终端号 ASCII 字节的十六进制（真实字符在奇数位） */
	public synchronized String interleavedKsn() {
		return terminalId == null ? null : SimCrypto.hex(terminalId.getBytes());
	}

	/** 记录本次交易的金额与类型 */
	public synchronized void recordTransaction(String amount, String type) {
		lastAmount = amount;
		lastTransactionType = type;
	}

	private long limit(long timeoutMs) {
		long l = waitLimitMs;
		if (l >= 0 && l < timeoutMs) {
			return l;
		}
		return timeoutMs;
	}

	/**
	 * 等卡（阻塞调用线程）
	 * @param chip 设备走芯片读卡（IC 卡留在卡槽里，供发卡行脚本使用）
	 * @return OK/TIMEOUT/CANCELLED/ABSENT/STOPPED，OK 时用 activeCard() 取卡
	 */
	public synchronized int awaitCard(long timeoutMs, boolean chip) {
		int r = await(timeoutMs, () -> pendingCard != null);
		if (r == OK) {
			activeCard = pendingCard;
			pendingCard = null;
			if (chip && activeCard.isIc()) {
				slotCard = activeCard;
			}
		}
		return r;
	}

	/** 最近一次读到的卡 */
	public synchronized Card activeCard() {
		return activeCard;
	}

	/**
	 * 等密码（阻塞调用线程），OK 时用 takePin() 取走
	 */
	public synchronized int awaitPin(long timeoutMs) {
		return await(timeoutMs, () -> pendingPin != null);
	}

	// 等到 ready 成立（OK）、卡拿走（ABSENT）、取消（CANCELLED）、超时（TIMEOUT）或线程被中断（STOPPED），调用方须持有本对象的锁
	private int await(long timeoutMs, BooleanSupplier ready) {
		long deadline = System.currentTimeMillis() + limit(timeoutMs);
		while (true) {
			if (!present) {
				return ABSENT;
			}
			if (cancelPending) {
				cancelPending = false;
				return CANCELLED;
			}
			if (ready.getAsBoolean()) {
				return OK;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return TIMEOUT;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return STOPPED;
			}
		}
	}

	/** 取走已输入的 PIN */
	public synchronized String takePin() {
		String p = pendingPin;
		pendingPin = null;
		return p;
	}

	/**
	 * 装入工作密钥：每块为“主密钥加密的密钥（16 或 8 字节）+ 校验值（0 至 8 字节）”，
	 * 用主密钥 3DES-ECB 解密后核对校验值，全部通过才装入；某块为 null 表示该密钥不变
	 * @return 0 成功，1 格式或校验值不对
	 */
	public synchronized int loadWorkKeys(byte[] trackBlock, byte[] pinBlock, byte[] macBlock) {
		byte[] t = trackKey;
		byte[] p = pinKey;
		byte[] m = macKey;
		try {
			if (trackBlock != null) {
				t = unwrap(trackBlock);
			}
			if (pinBlock != null) {
				p = unwrap(pinBlock);
			}
			if (macBlock != null) {
				m = unwrap(macBlock);
			}
		} catch (IllegalArgumentException e) {
			return 1;
		}
		trackKey = t;
		pinKey = p;
		macKey = m;
		return 0;
	}

	/**
	 * 写主密钥：明文密钥（16 或 8 字节）与校验值（1 至 8 字节），校验值对了才换
	 * @return 0 成功，1 格式或校验值不对
	 */
	public synchronized int loadMasterKey(byte[] key, byte[] kcv) {
		try {
			if (kcv.length == 0 || kcv.length > 8
					|| !Arrays.equals(Arrays.copyOf(SimCrypto.checkValue(key), kcv.length), kcv)) {
				return 1;
			}
		} catch (IllegalArgumentException e) {
			return 1;
		}
		tmk = key;
		return 0;
	}

	private byte[] unwrap(byte[] block) {
		if (block.length < 8) {
			throw new IllegalArgumentException("密钥太短");
		}
		int keyLen = block.length >= 16 ? 16 : 8;
		int kcvLen = block.length - keyLen;
		if (kcvLen > 8) {
			throw new IllegalArgumentException("密钥太长");
		}
		byte[] enc = new byte[keyLen];
		System.arraycopy(block, 0, enc, 0, keyLen);
		byte[] clear = SimCrypto.decrypt(tmk, enc);
		byte[] kcv = SimCrypto.checkValue(clear);
		for (int i = 0; i < kcvLen; i++) {
			if (kcv[i] != block[keyLen + i]) {
				throw new IllegalArgumentException("校验值不对");
			}
		}
		return clear;
	}

	/**
	 * 磁道密文，未装磁道密钥时为 null
	 */
	public synchronized byte[] encryptTrack(String track2) {
		if (trackKey == null) {
			return null;
		}
		return SimCrypto.encrypt(trackKey, SimCrypto.trackPlain(track2));
	}

	/**
	 * PIN 密文：8 字节 X9.8 PIN block；PIN 为空（未输密码）时为 12 字节 0xFF；未装 PIN 密钥时为 null
	 */
	public synchronized byte[] pinBlock(String pin, String pan) {
		if (pin == null || pin.length() == 0) {
			byte[] none = new byte[12];
			Arrays.fill(none, (byte) 0xFF);
			return none;
		}
		if (pinKey == null) {
			return null;
		}
		return SimCrypto.pinBlock(pinKey, pin, pan);
	}

	/**
	 * MAC（4 字节），未装 MAC 密钥时为 null
	 */
	public synchronized byte[] mac(byte[] data) {
		if (macKey == null) {
			return null;
		}
		return SimCrypto.mac(macKey, data);
	}

	/**
	 * 保存一条 IC 参数
	 */
	public synchronized boolean putParameter(int type, int id, byte[] data) {
		if (data == null || data.length == 0) {
			return false;
		}
		Map<Integer, String> m = parameters.get(type);
		if (m == null) {
			m = new TreeMap<Integer, String>();
			parameters.put(type, m);
		}
		m.put(id, SimCrypto.hex(data));
		return true;
	}

	/**
	 * 卡槽里的 IC 卡执行发卡行脚本（见 SimCrypto.issuerScript），卡片返回的数据后附 DF31 脚本结果
	 * @return {脚本结果（无脚本时为 null）, 卡片返回的 TLV 数据}；卡槽无卡或数据格式不对时为 null
	 */
	public synchronized byte[][] runIssuerScript(String authCode, byte[] script) {
		byte[][] out = slotCard == null || script == null ? null : SimCrypto.issuerScript(slotCard.field55, authCode, script);
		if (out != null && out[0] != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(out[1], 0, out[1].length);
			SimCrypto.putTlv(data, "DF31", out[0]);
			out[1] = data.toByteArray();
		}
		return out;
	}
}
