/*
 * 替身说明：本文件是QPOS蓝牙刷卡器（蓝牙名称"ZFT…"）的设备替身，即zenmeza.qpos驱动所连接的蓝牙另一端，
 * 由本工程自写，不是厂商代码。设备按驱动的包格式（见QposFrame）收发，应答驱动发来的指令：
 *   (2,0)    终端信息：8字节产品号（ASCII）+ 10字节终端号（前4字节为0，后6字节为12位终端号的BCD）
 *   (2,8)    刷卡/插卡：数据为[0x02][金额长度][金额ASCII][0x06][时间6字节BCD，可无][其余不用]
 *            （只刷卡时没有开头的0x02，也不要密码）。应答数据：
 *            [PIN标志：0无密码，8有][PIN密文8字节] 之后
 *            磁条卡：[磁道长度][二磁道密文BCD，奇数位右补0][0 = 无三磁道]
 *            IC卡：[0][55域长度2字节][55域TLV + 4字节MAC][其它数据长度][5A卡号、5F34序列号、57二磁道等效数据密文]
 *                  [4][生效年月0000][失效年月YYMM]
 *   (2,10)   计算MAC：数据为[长度2字节][数据]，应答[4][MAC 4字节]
 *   (2,11)   IC卡脚本回写：数据为[1][类型][长度2字节][8A授权响应码、91、71/72脚本等TLV]，应答
 *            [信息长度][有无脚本][交易结果][DF31脚本结果、9F26、9F27、95、9F36、9F10]
 *   (13,15)  签到：三把工作密钥，每把为16字节主密钥加密的密文+4字节校验值，依次为MAC密钥、磁道密钥、PIN密钥
 *   (136,4)  写主密钥：16字节密钥（装过传输密钥时为其加密的密文）+ 4字节校验值
 *   (136,9)  写传输密钥：16字节
 *   (136,51) 更新IC卡AID参数：[长度2字节][若干个[长度][内容]]
 *   (10,3)   关机；命令0xFF的通讯测试包原样返回
 * 状态码：0成功，1数据格式错，2不支持的指令，3校验错，10用户取消，11等卡超时，12没有可回写的IC卡交易，
 *   13没有匹配的IC卡应用，94没有主密钥，95没有工作密钥（未签到），120密钥校验值不对。
 * 运行或测试通过presentCard交卡（刷卡/插卡与输密码）；
 * 用QposBluetoothLink把设备挂到一个蓝牙地址上（Robolectric下），或用open在一对流上连接。
 * 算法见QposCrypto与com.itron.sim.SimCrypto。
 */
package zenmeza.qposdevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.itron.sim.SimCrypto;

/**
 * 类说明: QPOS刷卡器设备替身
 */
public class QposDevice {

	/**
	 * 出厂主密钥，setMasterKey可以换掉或清除
	 */
	public static final String FACTORY_MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

	static final int OK = 0x00;
	static final int ERR_FORMAT = 0x01;
	static final int ERR_COMMAND = 0x02;
	static final int ERR_CHECKSUM = 0x03;
	static final int CANCELLED = 0x0A;
	static final int ERR_TIMEOUT = 0x0B;
	static final int ERR_NO_IC_TRADE = 0x0C;
	static final int ERR_NO_APP = 0x0D;
	static final int ERR_NO_MASTER_KEY = 0x5E;
	static final int ERR_NO_WORK_KEY = 0x5F;
	static final int ERR_CHECK_VALUE = 0x78;

	/**
	 * 产品号（8字节ASCII）
	 */
	private static final String PRODUCT_ID = "QPOS-BT1";
	/**
	 * 发卡行脚本结果：执行成功
	 */
	private static final int SCRIPT_DONE = 0x20;
	/**
	 * 发卡行脚本结果：第n条命令失败（低4位为n）
	 */
	private static final int SCRIPT_FAILED = 0x10;

	private final String terminalId;
	private final SecureRandom random = new SecureRandom();

	private byte[] masterKey;
	private byte[] transferKey;
	private byte[] macKey;
	private byte[] trackKey;
	private byte[] pinKey;
	private final List<byte[]> aids = new ArrayList<byte[]>();
	private QposCard card;
	private boolean cancelPending;
	private int traceCounter;
	private IcTrade lastIcTrade;

	/**
	 * @param terminalId 终端号，12位十六进制数字（应用取它作为posId）
	 */
	public QposDevice(String terminalId) {
		if (terminalId == null || !terminalId.matches("[0-9A-Fa-f]{12}")) {
			throw new IllegalArgumentException("终端号须为12位十六进制数字: " + terminalId);
		}
		this.terminalId = terminalId.toUpperCase();
		this.masterKey = SimCrypto.unhex(FACTORY_MASTER_KEY);
	}

	// ---------------------------------------------------------------- 运行/测试用的控制方法

	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * 换主密钥（32位十六进制），null表示清除（之后签到会得到94，应用因此去下载主密钥）。
	 * 工作密钥随之清除。
	 */
	public synchronized void setMasterKey(String hex) {
		masterKey = hex == null ? null : SimCrypto.unhex(hex);
		macKey = null;
		trackKey = null;
		pinKey = null;
	}

	/**
	 * 是否已签到（三把工作密钥都已装入）
	 */
	public synchronized boolean isSignedIn() {
		return macKey != null && trackKey != null && pinKey != null;
	}

	/**
	 * 交给设备一张卡：正在等卡的交易马上取走，否则留给下一次交易
	 */
	public synchronized void presentCard(QposCard card) {
		this.card = card;
	}

	// ---------------------------------------------------------------- 连接

	/**
	 * 开始一次连接：之后把收到的字节交给Connection.input，并定时调用Connection.poll
	 * @param toPhone 发往手机的流
	 */
	public Connection open(OutputStream toPhone) {
		return new Connection(toPhone);
	}

	/**
	 * 一次连接：收包、应答，以及这次连接上正在等卡的交易
	 */
	public final class Connection {

		private final OutputStream toPhone;
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private Trade pending;

		Connection(OutputStream toPhone) {
			this.toPhone = toPhone;
		}

		/**
		 * 收到手机发来的字节，收全的包立即处理并应答
		 */
		public void input(byte[] data, int offset, int length) throws IOException {
			List<byte[]> replies = new ArrayList<byte[]>();
			synchronized (QposDevice.this) {
				received.write(data, offset, length);
				byte[] buf = received.toByteArray();
				int p = 0;
				while (p < buf.length) {
					if ((buf[p] & 0xFF) != QposFrame.HEAD) {
						p++;
						continue;
					}
					byte[] rest = Arrays.copyOfRange(buf, p, buf.length);
					int frameLength = QposFrame.frameLength(rest, rest.length);
					if (frameLength < 0) {
						break;
					}
					byte[] reply = handle(this, new QposFrame(Arrays.copyOf(rest, frameLength)));
					if (reply != null) {
						replies.add(reply);
					}
					p += frameLength;
				}
				received.reset();
				received.write(buf, p, buf.length - p);
			}
			for (byte[] reply : replies) {
				send(reply);
			}
		}

		/**
		 * 检查正在等卡的交易：有卡、用户取消或超时时应答
		 */
		public void poll() throws IOException {
			byte[] reply = null;
			synchronized (QposDevice.this) {
				if (pending != null) {
					reply = pollTrade(this);
				}
			}
			if (reply != null) {
				send(reply);
			}
		}

		/**
		 * 连接断开：放弃这次连接上正在等卡的交易
		 */
		public void close() {
			synchronized (QposDevice.this) {
				pending = null;
				received.reset();
			}
		}

		private void send(byte[] data) throws IOException {
			toPhone.write(data);
			toPhone.flush();
		}
	}

	/**
	 * 一笔等卡的交易
	 */
	private static final class Trade {
		final QposFrame request;
		final boolean withPin;
		final String amount;
		final Date time;
		final long deadline;

		Trade(QposFrame request, boolean withPin, String amount, Date time, long deadline) {
			this.request = request;
			this.withPin = withPin;
			this.amount = amount;
			this.time = time;
			this.deadline = deadline;
		}
	}

	/**
	 * 最近一笔IC卡交易，脚本回写（第二次生成应用密文）时用
	 */
	private static final class IcTrade {
		final QposCard card;
		final int atc;
		final byte[] cdol1;
		final String tvr;
		final String iad;

		IcTrade(QposCard card, int atc, byte[] cdol1, String tvr, String iad) {
			this.card = card;
			this.atc = atc;
			this.cdol1 = cdol1;
			this.tvr = tvr;
			this.iad = iad;
		}
	}

	// ---------------------------------------------------------------- 指令处理（均在持有本对象锁时调用）

	private byte[] handle(Connection connection, QposFrame frame) {
		if (frame.command() == 0xFF) {
			// 通讯测试包原样返回
			return frame.raw.clone();
		}
		if (!frame.isValid()) {
			return frame.reply(ERR_CHECKSUM, null);
		}
		if (frame.mode() != 2 && frame.mode() != 3) {
			return frame.reply(ERR_FORMAT, null);
		}
		byte[] data = frame.data();
		try {
			switch (frame.command() << 8 | frame.subCommand()) {
			case 0x0200:
				return frame.reply(OK, terminalInfo());
			case 0x0208:
				return startTrade(connection, frame, data);
			case 0x020A:
				return calculateMac(frame, data);
			case 0x020B:
				return writeScript(frame, data);
			case 0x0288:
				return giveUp(connection, frame, data);
			case 0x0A03:
				return frame.reply(OK, null);
			case 0x0D0F:
				return signIn(frame, data);
			case 0x8804:
				return writeMasterKey(frame, data);
			case 0x8809:
				return writeTransferKey(frame, data);
			case 0x8833:
				return updateAids(frame, data);
			default:
				return frame.reply(ERR_COMMAND, null);
			}
		} catch (IllegalArgumentException e) {
			return frame.reply(ERR_FORMAT, null);
		} catch (IndexOutOfBoundsException e) {
			return frame.reply(ERR_FORMAT, null);
		}
	}

	private byte[] terminalInfo() {
		byte[] info = new byte[18];
		byte[] pid = PRODUCT_ID.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(pid, 0, info, 0, 8);
		byte[] tid = SimCrypto.unhex(terminalId);
		System.arraycopy(tid, 0, info, 12, 6);
		return info;
	}

	/**
	 * (2,8) 开始一笔交易：卡已在时马上应答，否则等卡（超时时间比请求的少1秒，先于驱动超时应答）
	 */
	private byte[] startTrade(Connection connection, QposFrame frame, byte[] d) {
		int p = 0;
		boolean withPin = false;
		if (d.length >= 3 && d[0] == 0x02) {
			int n = d[1] & 0xFF;
			if (2 + n < d.length && d[2 + n] == 0x06 && isAmount(d, 2, n)) {
				withPin = true;
				p = 1;
			}
		}
		int n = d[p] & 0xFF;
		if (p + 1 + n >= d.length || d[p + 1 + n] != 0x06 || !isAmount(d, p + 1, n)) {
			throw new IllegalArgumentException("交易数据格式不对");
		}
		String amount = new String(d, p + 1, n, StandardCharsets.US_ASCII);
		// 金额须能换算成分（如"1.2.3"不行）
		cents(amount);
		int q = p + 1 + n + 1;
		Date time = null;
		if (d.length - q >= 8) {
			time = parseTime(SimCrypto.hex(Arrays.copyOfRange(d, q, q + 6)));
		}
		if (time == null) {
			time = new Date();
		}
		long wait = Math.max(1, frame.timeout() - 1) * 1000L;
		connection.pending = new Trade(frame, withPin, amount, time, System.currentTimeMillis() + wait);
		return pollTrade(connection);
	}

	private byte[] pollTrade(Connection connection) {
		Trade trade = connection.pending;
		byte[] reply = null;
		if (cancelPending) {
			cancelPending = false;
			reply = trade.request.reply(CANCELLED, null);
		} else if (card != null) {
			QposCard presented = card;
			card = null;
			try {
				reply = completeTrade(trade, presented);
			} catch (RuntimeException e) {
				reply = trade.request.reply(ERR_FORMAT, null);
			}
		} else if (System.currentTimeMillis() > trade.deadline) {
			reply = trade.request.reply(ERR_TIMEOUT, null);
		}
		if (reply != null) {
			connection.pending = null;
		}
		return reply;
	}

	/**
	 * (2,0x88) 数据首字节0xFF为放弃交易：正在等卡的交易以用户取消结束，放弃指令本身不应答
	 */
	private byte[] giveUp(Connection connection, QposFrame frame, byte[] d) {
		if (d.length == 0 || d[0] != (byte) 0xFF) {
			return frame.reply(ERR_COMMAND, null);
		}
		if (connection.pending != null) {
			cancelPending = true;
		}
		return null;
	}

	private byte[] completeTrade(Trade trade, QposCard card) {
		if (!isSignedIn()) {
			return trade.request.reply(ERR_NO_WORK_KEY, null);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (trade.withPin && card.pin != null) {
			byte[] pinBlock = SimCrypto.pinBlock(pinKey, card.pin, card.pan);
			out.write(pinBlock.length);
			out.write(pinBlock, 0, pinBlock.length);
		} else {
			out.write(0);
		}
		if (!card.ic) {
			byte[] track = QposCrypto.pack(QposCrypto.encryptTrack(trackKey, card.track2), '0');
			out.write(track.length);
			out.write(track, 0, track.length);
			out.write(0);
		} else {
			if (!isAidLoaded(card.aid)) {
				return trade.request.reply(ERR_NO_APP, null);
			}
			byte[] field55 = icField55(trade, card);
			out.write(0);
			out.write(field55.length >> 8);
			out.write(field55.length);
			out.write(field55, 0, field55.length);
			byte[] other = icOtherData(card);
			out.write(other.length);
			out.write(other, 0, other.length);
			byte[] dates = SimCrypto.unhex("0000" + card.expiry);
			out.write(dates.length);
			out.write(dates, 0, dates.length);
		}
		return trade.request.reply(OK, out.toByteArray());
	}

	/**
	 * IC卡55域：第一次生成应用密文（ARQC）及终端数据，后附4字节MAC（MAC密钥、ECB算法）
	 */
	private byte[] icField55(Trade trade, QposCard card) {
		String date = new SimpleDateFormat("yyMMdd", Locale.CHINA).format(trade.time);
		String amount = String.format(Locale.US, "%012d", cents(trade.amount));
		byte[] unpredictable = new byte[4];
		random.nextBytes(unpredictable);
		int atc = card.nextAtc();
		String atcHex = String.format(Locale.US, "%04X", atc);
		String tvr = "0000000000";
		String cvr = "03A00000";
		String iad = "070101" + cvr + "01";
		traceCounter = (traceCounter + 1) % 100000000;
		String cdol1Hex = amount + "000000000000" + "0156" + tvr + "0156" + date + "00"
				+ SimCrypto.hex(unpredictable) + "7C00" + atcHex + cvr;
		byte[] cdol1 = SimCrypto.unhex(cdol1Hex);
		byte[] arqc = QposCrypto.macX919(QposCrypto.sessionKey(card.cardKey, atc), cdol1);
		boolean pinEntered = trade.withPin && card.pin != null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimCrypto.putTlv(out, "9F26", arqc);
		SimCrypto.putTlv(out, "9F27", "80");
		SimCrypto.putTlv(out, "9F10", iad);
		SimCrypto.putTlv(out, "9F37", unpredictable);
		SimCrypto.putTlv(out, "9F36", atcHex);
		SimCrypto.putTlv(out, "95", tvr);
		SimCrypto.putTlv(out, "9A", date);
		SimCrypto.putTlv(out, "9C", "00");
		SimCrypto.putTlv(out, "9F02", amount);
		SimCrypto.putTlv(out, "5F2A", "0156");
		SimCrypto.putTlv(out, "82", "7C00");
		SimCrypto.putTlv(out, "9F1A", "0156");
		SimCrypto.putTlv(out, "9F03", "000000000000");
		SimCrypto.putTlv(out, "9F33", "E0E1C8");
		SimCrypto.putTlv(out, "9F34", pinEntered ? "420300" : "1F0302");
		SimCrypto.putTlv(out, "9F35", "22");
		SimCrypto.putTlv(out, "9F1E", terminalId.substring(4).getBytes(StandardCharsets.US_ASCII));
		SimCrypto.putTlv(out, "84", card.aid);
		SimCrypto.putTlv(out, "9F09", "0030");
		SimCrypto.putTlv(out, "9F41", String.format(Locale.US, "%08d", traceCounter));
		byte[] tlv = out.toByteArray();
		byte[] mac = SimCrypto.mac(macKey, tlv);
		out.write(mac, 0, mac.length);
		lastIcTrade = new IcTrade(card, atc, cdol1, tvr, iad);
		return out.toByteArray();
	}

	/**
	 * 55域以外的IC卡数据：5A卡号、5F34卡片序列号、57二磁道等效数据（TDB方式加密，奇数位右补F）
	 */
	private byte[] icOtherData(QposCard card) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimCrypto.putTlv(out, "5A", QposCrypto.pack(card.pan, 'F'));
		SimCrypto.putTlv(out, "5F34", String.format(Locale.US, "%02d", card.panSeq));
		SimCrypto.putTlv(out, "57", QposCrypto.pack(QposCrypto.encryptTrack(trackKey, card.track2), 'F'));
		return out.toByteArray();
	}

	/**
	 * (2,10) 计算MAC
	 */
	private byte[] calculateMac(QposFrame frame, byte[] d) {
		int length = (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
		if (length + 2 != d.length) {
			return frame.reply(ERR_FORMAT, null);
		}
		if (macKey == null) {
			return frame.reply(ERR_NO_WORK_KEY, null);
		}
		byte[] mac = SimCrypto.mac(macKey, Arrays.copyOfRange(d, 2, d.length));
		byte[] reply = new byte[mac.length + 1];
		reply[0] = (byte) mac.length;
		System.arraycopy(mac, 0, reply, 1, mac.length);
		return frame.reply(OK, reply);
	}

	/**
	 * (2,11) 发卡行脚本回写：按授权响应码做第二次生成应用密文，执行71/72脚本中的命令
	 */
	private byte[] writeScript(QposFrame frame, byte[] d) {
		int length = (d[2] & 0xFF) << 8 | (d[3] & 0xFF);
		if (length + 4 != d.length) {
			return frame.reply(ERR_FORMAT, null);
		}
		if (lastIcTrade == null) {
			return frame.reply(ERR_NO_IC_TRADE, null);
		}
		IcTrade ic = lastIcTrade;
		List<SimCrypto.Tlv> tlvs = SimCrypto.parseTlv(Arrays.copyOfRange(d, 4, 4 + length));
		byte[] arc = SimCrypto.find(tlvs, "8A");
		if (arc == null || arc.length != 2) {
			// 没有授权响应码按“无法联机”处理
			arc = "Z3".getBytes(StandardCharsets.US_ASCII);
		}
		boolean approved = arc[0] == '0' && arc[1] == '0';
		boolean hasScript = false;
		ByteArrayOutputStream results = new ByteArrayOutputStream();
		for (SimCrypto.Tlv tlv : tlvs) {
			if (!tlv.tag.equals("71") && !tlv.tag.equals("72")) {
				continue;
			}
			hasScript = true;
			List<SimCrypto.Tlv> script = SimCrypto.parseTlv(tlv.value);
			byte[] id = SimCrypto.find(script, "9F18");
			int result = SCRIPT_DONE;
			int sequence = 0;
			for (SimCrypto.Tlv command : script) {
				if (!command.tag.equals("86")) {
					continue;
				}
				sequence++;
				if (!isApdu(command.value)) {
					result = SCRIPT_FAILED | Math.min(sequence, 0x0F);
					break;
				}
			}
			results.write(result);
			byte[] scriptId = id != null && id.length == 4 ? id : new byte[4];
			results.write(scriptId, 0, 4);
		}
		byte[] cdol2 = new byte[2 + ic.cdol1.length];
		System.arraycopy(arc, 0, cdol2, 0, 2);
		System.arraycopy(ic.cdol1, 0, cdol2, 2, ic.cdol1.length);
		byte[] cryptogram = QposCrypto.macX919(QposCrypto.sessionKey(ic.card.cardKey, ic.atc), cdol2);
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(hasScript ? 1 : 0);
		info.write(approved ? 0 : 1);
		SimCrypto.putTlv(info, "DF31", results.toByteArray());
		SimCrypto.putTlv(info, "9F26", cryptogram);
		SimCrypto.putTlv(info, "9F27", approved ? "40" : "00");
		SimCrypto.putTlv(info, "95", ic.tvr);
		SimCrypto.putTlv(info, "9F36", String.format(Locale.US, "%04X", ic.atc));
		SimCrypto.putTlv(info, "9F10", ic.iad);
		byte[] infoBytes = info.toByteArray();
		byte[] reply = new byte[infoBytes.length + 1];
		reply[0] = (byte) infoBytes.length;
		System.arraycopy(infoBytes, 0, reply, 1, infoBytes.length);
		lastIcTrade = null;
		return frame.reply(OK, reply);
	}

	/**
	 * (13,15) 签到：解出三把工作密钥并核对校验值，全部正确才装入
	 */
	private byte[] signIn(QposFrame frame, byte[] d) {
		if (d.length == 0 || d.length % 3 != 0 || d.length / 3 < 20) {
			return frame.reply(ERR_FORMAT, null);
		}
		if (masterKey == null) {
			return frame.reply(ERR_NO_MASTER_KEY, null);
		}
		int part = d.length / 3;
		byte[][] keys = new byte[3][];
		for (int i = 0; i < 3; i++) {
			byte[] cipher = Arrays.copyOfRange(d, i * part, i * part + 16);
			byte[] checkValue = Arrays.copyOfRange(d, i * part + 16, i * part + 20);
			keys[i] = SimCrypto.decrypt(masterKey, cipher);
			if (!Arrays.equals(Arrays.copyOf(SimCrypto.checkValue(keys[i]), 4), checkValue)) {
				return frame.reply(ERR_CHECK_VALUE, null);
			}
		}
		macKey = keys[0];
		trackKey = keys[1];
		pinKey = keys[2];
		return frame.reply(OK, null);
	}

	/**
	 * (136,4) 写主密钥，工作密钥随之作废
	 */
	private byte[] writeMasterKey(QposFrame frame, byte[] d) {
		if (d.length != 20) {
			return frame.reply(ERR_FORMAT, null);
		}
		byte[] key = Arrays.copyOfRange(d, 0, 16);
		if (transferKey != null) {
			key = SimCrypto.decrypt(transferKey, key);
		}
		if (!Arrays.equals(Arrays.copyOf(SimCrypto.checkValue(key), 4), Arrays.copyOfRange(d, 16, 20))) {
			return frame.reply(ERR_CHECK_VALUE, null);
		}
		masterKey = key;
		macKey = null;
		trackKey = null;
		pinKey = null;
		return frame.reply(OK, null);
	}

	/**
	 * (136,9) 写传输密钥
	 */
	private byte[] writeTransferKey(QposFrame frame, byte[] d) {
		if (d.length != 16) {
			return frame.reply(ERR_FORMAT, null);
		}
		transferKey = d;
		return frame.reply(OK, null);
	}

	/**
	 * (136,51) 更新AID参数（整表替换）
	 */
	private byte[] updateAids(QposFrame frame, byte[] d) {
		int length = (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
		if (length + 2 != d.length) {
			return frame.reply(ERR_FORMAT, null);
		}
		List<byte[]> entries = new ArrayList<byte[]>();
		int p = 2;
		while (p < d.length) {
			int n = d[p] & 0xFF;
			if (n == 0 || p + 1 + n > d.length) {
				return frame.reply(ERR_FORMAT, null);
			}
			entries.add(Arrays.copyOfRange(d, p + 1, p + 1 + n));
			p += 1 + n;
		}
		aids.clear();
		aids.addAll(entries);
		return frame.reply(OK, null);
	}

	// ---------------------------------------------------------------- 工具

	/**
	 * 卡片的AID能否被选中：没有装过AID参数时都可以；否则须与某条参数的AID（9F06，或整条内容）部分匹配
	 */
	private boolean isAidLoaded(String cardAid) {
		if (aids.isEmpty()) {
			return true;
		}
		for (byte[] entry : aids) {
			String aid;
			try {
				byte[] value = SimCrypto.find(SimCrypto.parseTlv(entry), "9F06");
				aid = value != null ? SimCrypto.hex(value) : SimCrypto.hex(entry);
			} catch (IllegalArgumentException e) {
				aid = SimCrypto.hex(entry);
			}
			if (aid.length() > 0 && cardAid.startsWith(aid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 金额只能由数字和小数点组成
	 */
	private static boolean isAmount(byte[] d, int offset, int length) {
		if (offset + length > d.length) {
			return false;
		}
		for (int i = offset; i < offset + length; i++) {
			if ((d[i] < '0' || d[i] > '9') && d[i] != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 金额转为分：带小数点时按元，否则按分；没有金额为0
	 */
	private static long cents(String amount) {
		if (amount.length() == 0) {
			return 0;
		}
		if (amount.indexOf('.') >= 0) {
			return new java.math.BigDecimal(amount).movePointRight(2).longValue();
		}
		return Long.parseLong(amount);
	}

	/**
	 * 6字节BCD时间yyMMddHHmmss，不合法时返回null
	 */
	private static Date parseTime(String digits) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(digits);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 脚本命令是否为格式正确的APDU：CLA INS P1 P2 [Lc 数据 [Le]] 或 CLA INS P1 P2 Le
	 */
	private static boolean isApdu(byte[] apdu) {
		if (apdu.length == 4 || apdu.length == 5) {
			return true;
		}
		if (apdu.length < 6) {
			return false;
		}
		int lc = apdu[4] & 0xFF;
		return lc > 0 && (apdu.length == 5 + lc || apdu.length == 6 + lc);
	}
}
