/*
 * 替身说明：本文件是QPOS蓝牙刷卡器（蓝牙名称"ZFT…"）的设备替身，即zenmeza.qpos驱动所连接的蓝牙另一端，
 * 由本工程自写，不是厂商代码。设备按驱动的包格式（见QposFrame）收发，应答驱动发来的指令：
 *   (2,0)    终端信息：8字节产品号（ASCII）+ 10字节终端号（前4字节为0，后6字节为12位终端号的BCD）
 *   (2,8)    刷卡/插卡：数据为[0x02][金额长度][金额ASCII][0x06][时间6字节BCD，可无][其余不用]
 *            （只刷卡时没有开头的0x02，也不要密码）。应答数据：
 *            [PIN标志：0无密码，8有][PIN密文8字节] 之后
 *            磁条卡：[磁道长度][二磁道密文BCD，奇数位右补0][0 = 无三磁道]
 *            IC卡：[0][55域长度2字节][55域TLV + 4字节MAC][其它数据长度][5A卡号、5F34序列号、57二磁道等效数据密文]
 *   (2,10)   计算MAC：数据为[长度2字节][数据]，应答[4][MAC 4字节]
 *   (2,11)   IC卡脚本回写：数据为[1][类型][长度2字节][8A授权响应码、91、71/72脚本等TLV]，应答
 *            [信息长度][有无脚本][交易结果][DF31脚本结果、9F26、9F27、9F36、95]
 *   (13,15)  签到：三把工作密钥，每把为16字节主密钥加密的密文+4字节校验值，依次为MAC密钥、磁道密钥、PIN密钥
 *   (136,4)  写主密钥：16字节密钥 + 4字节校验值
 *   (136,51) 更新IC卡AID参数：[长度2字节][若干个[长度][内容]]，只核对格式
 * 状态码：0成功，1数据格式错，2不支持的指令，3校验错，11等卡超时，12没有可回写的IC卡交易，
 *   94没有主密钥，95没有工作密钥（未签到），120密钥校验值不对。
 * 运行或测试通过presentCard交卡（刷卡/插卡与输密码）；
 * 用QposBluetoothLink把设备挂到一个蓝牙地址上（Robolectric下），或用open在一对流上连接。
 * 算法见QposCrypto与com.itron.sim.SimCrypto。
 */
package zenmeza.qposdevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
	static final int ERR_TIMEOUT = 0x0B;
	static final int ERR_NO_IC_TRADE = 0x0C;
	static final int ERR_NO_MASTER_KEY = 0x5E;
	static final int ERR_NO_WORK_KEY = 0x5F;
	static final int ERR_CHECK_VALUE = 0x78;

	/**
	 * 产品号（8字节ASCII）
	 */
	private static final String PRODUCT_ID = "QPOS-BT1";

	private final String terminalId;

	private byte[] masterKey;
	private byte[] macKey;
	private byte[] trackKey;
	private byte[] pinKey;
	private QposCard card;
	/**
	 * 卡槽里的IC卡（最近一次插卡交易的），脚本回写时用
	 */
	private QposCard icCard;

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
		final long deadline;

		Trade(QposFrame request, boolean withPin, long deadline) {
			this.request = request;
			this.withPin = withPin;
			this.deadline = deadline;
		}
	}

	// ---------------------------------------------------------------- 指令处理（均在持有本对象锁时调用）

	private byte[] handle(Connection connection, QposFrame frame) {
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
			case 0x0D0F:
				return signIn(frame, data);
			case 0x8804:
				return writeMasterKey(frame, data);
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
		long wait = Math.max(1, frame.timeout() - 1) * 1000L;
		connection.pending = new Trade(frame, withPin, System.currentTimeMillis() + wait);
		return pollTrade(connection);
	}

	private byte[] pollTrade(Connection connection) {
		Trade trade = connection.pending;
		byte[] reply = null;
		if (card != null) {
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
		if (card.field55 == null) {
			byte[] track = QposCrypto.pack(QposCrypto.encryptTrack(trackKey, card.track2), '0');
			out.write(track.length);
			out.write(track, 0, track.length);
			out.write(0);
			return trade.request.reply(OK, out.toByteArray());
		}
		byte[] field55 = SimCrypto.unhex(card.field55);
		out.write(0);
		out.write((field55.length + 4) >> 8);
		out.write(field55.length + 4);
		out.write(field55, 0, field55.length);
		out.write(SimCrypto.mac(macKey, field55), 0, 4);
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		SimCrypto.putTlv(other, "5A", QposCrypto.pack(card.pan, 'F'));
		SimCrypto.putTlv(other, "5F34", SimCrypto.unhex(card.serial));
		SimCrypto.putTlv(other, "57", QposCrypto.pack(QposCrypto.encryptTrack(trackKey, card.track2), 'F'));
		out.write(other.size());
		out.write(other.toByteArray(), 0, other.size());
		icCard = card;
		return trade.request.reply(OK, out.toByteArray());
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
	 * (2,11) 发卡行脚本回写：卡槽里的IC卡执行脚本（SimCrypto.issuerScript），授权响应码取自数据里的8A
	 */
	private byte[] writeScript(QposFrame frame, byte[] d) {
		int length = (d[2] & 0xFF) << 8 | (d[3] & 0xFF);
		if (length + 4 != d.length) {
			return frame.reply(ERR_FORMAT, null);
		}
		if (icCard == null) {
			return frame.reply(ERR_NO_IC_TRADE, null);
		}
		byte[][] out = SimCrypto.issuerScript(icCard.field55, null, Arrays.copyOfRange(d, 4, d.length));
		if (out == null) {
			return frame.reply(ERR_FORMAT, null);
		}
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(out[0] == null ? 0 : 1);
		info.write(SimCrypto.find(SimCrypto.parseTlv(out[1]), "9F27")[0] == 0x40 ? 0 : 1);
		if (out[0] != null) {
			SimCrypto.putTlv(info, "DF31", out[0]);
		}
		info.write(out[1], 0, out[1].length);
		byte[] reply = new byte[info.size() + 1];
		reply[0] = (byte) info.size();
		System.arraycopy(info.toByteArray(), 0, reply, 1, info.size());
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
	 * (136,51) 更新AID参数：替身不模拟IC卡，只核对格式
	 */
	private byte[] updateAids(QposFrame frame, byte[] d) {
		int length = (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
		if (length + 2 != d.length) {
			return frame.reply(ERR_FORMAT, null);
		}
		int p = 2;
		while (p < d.length) {
			int n = d[p] & 0xFF;
			if (n == 0 || p + 1 + n > d.length) {
				return frame.reply(ERR_FORMAT, null);
			}
			p += 1 + n;
		}
		return frame.reply(OK, null);
	}

	// ---------------------------------------------------------------- 工具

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
}
