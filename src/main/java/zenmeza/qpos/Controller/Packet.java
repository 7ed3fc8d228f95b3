/*
 * Builds outgoing frames and checks incoming ones. CompositionPacket assembles the body (command
 * through data field), and wrap adds head, LEN and checksum. On receive, BaseValidLength decides
 * when a buffer is complete, and ValidLength and VerifyValid check it. The offset getters then
 * read fields relative to the frame or the data field. The one shared state is desKey: setDesKey
 * writes it and desData reads it under the class lock, for encryption when building and decryption
 * when verifying. Failures are returned as short arrays from util.IntToHex, not as exceptions.
 */
package zenmeza.qpos.Controller;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据包的组包与解包。
 *
 * 包格式（多字节数值均为大端）：
 * <pre>
 * [0]        帧头 0x4D
 * [1..2]     长度LEN：[3]到校验字节之前的字节数，即 6 + N
 * [3]        命令
 * [4]        子命令
 * [5]        超时时间（秒），应答原样带回
 * [6]        请求：包模式（2、3或4）；应答：状态码，0为成功
 * [7..8]     数据域长度N
 * [9..8+N]   数据域
 * [9+N]      校验：[3]到[8+N]逐字节异或
 * </pre>
 * 整包长度为 N + 10。包模式2、3为明文数据域；包模式4的数据域用setDesKey设置的密钥
 * DES/3DES-ECB加密，加密前右补0x00至8的倍数。包模式-1不组包，数据原样发送。
 * 长度不足9字节的“应答”是驱动内部的错误码（如9988未连接、9990超时）。
 */
public final class Packet {

	/**
	 * 帧头
	 */
	static final byte HEAD = 0x4D;
	/**
	 * 数据域在包中的起始位置
	 */
	static final int DATA_OFFSET = 9;
	/**
	 * 整包比数据域多出的字节数
	 */
	static final int FRAME_EXTRA = 10;
	/**
	 * TestComm组包时写入包中的超时时间（与TestComm的等待时间相同）
	 */
	private static final int TEST_TIMEOUT = 240;

	/**
	 * 组包参数错误
	 */
	private static final int ERR_COMPOSITION = 9987;
	/**
	 * 包长度不对
	 */
	private static final int ERR_LENGTH = 9991;
	/**
	 * 校验错误
	 */
	private static final int ERR_CRC = 9992;
	/**
	 * 数据域解密失败
	 */
	private static final int ERR_DECRYPT = 9993;

	/**
	 * 包模式4使用的密钥
	 */
	private static byte[] desKey = null;

	/**
	 * All members are static, so no instance is ever created.
	 */
	private Packet() {
	}

	/**
	 * 组包
	 * @param command 命令（-128~255，按字节取）
	 * @param subCommand 子命令（-128~255）
	 * @param timeout 超时时间（秒，0~255）
	 * @param data 数据域，null表示无数据
	 * @param mode 包模式：2、3明文，4加密
	 * @return 整包；参数错误时返回util.IntToHex(9987)
	 */
	public static byte[] CompositionPacket(int command, int subCommand, int timeout, byte[] data, int mode) {
		// isByte accepts -128..255, so both signed and unsigned byte values pass. The cast keeps
		// the low 8 bits, so 200 and -56 both become 0xC8.
		if (!isByte(command) || !isByte(subCommand) || timeout < 0 || timeout > 255) {
			return util.IntToHex(ERR_COMPOSITION);
		}
		if (mode != 2 && mode != 3 && mode != 4) {
			return util.IntToHex(ERR_COMPOSITION);
		}
		// A null data field becomes empty, which gives a 10-byte frame with N = 0.
		byte[] field = data == null ? new byte[0] : data;
		if (mode == 4) {
			// Encryption happens before the lengths are written, so N is the padded length: 5
			// bytes of data become 8.
			field = desData(field, Cipher.ENCRYPT_MODE);
			if (field == null) {
				return util.IntToHex(ERR_COMPOSITION);
			}
		}
		// LEN is 6 + N in two bytes, so N may be at most 65529 for LEN to fit in 0xFFFF.
		if (field.length > 0xFFFF - 6) {
			return util.IntToHex(ERR_COMPOSITION);
		}
		byte[] body = new byte[6 + field.length];
		body[0] = (byte) command;
		body[1] = (byte) subCommand;
		body[2] = (byte) timeout;
		body[3] = (byte) mode;
		body[4] = (byte) (field.length >> 8);
		body[5] = (byte) field.length;
		System.arraycopy(field, 0, body, 6, field.length);
		return wrap(body);
	}

	/**
	 * 测试通讯用的组包
	 * @param isBody true：content为完整的包体（命令、子命令、超时、包模式、数据域长度、数据域），只加帧头、长度和校验；
	 *             false：content前两字节为命令和子命令，其后为数据域
	 * @param content 数据
	 * @param mode 包模式：2、3、4，或-1（不组包，原样发送）
	 * @return 整包；参数错误时返回util.IntToHex(9987)
	 */
	public static byte[] CompositionPacket(boolean isBody, byte[] content, int mode) {
		if (content == null || content.length == 0) {
			return util.IntToHex(ERR_COMPOSITION);
		}
		// Mode -1 returns a copy, so changing the result never alters content.
		if (mode == -1) {
			return content.clone();
		}
		// In body mode the mode argument is only validated. The mode byte already at content[3] is
		// sent unchanged.
		if (isBody) {
			// The declared N in content[4..5] must equal the actual length minus 6. For example, a
			// 10-byte body must carry 00 04.
			if (content.length < 6 || content.length > 0xFFFF
					|| ((content[4] & 0xFF) << 8 | (content[5] & 0xFF)) != content.length - 6) {
				return util.IntToHex(ERR_COMPOSITION);
			}
			if (mode != 2 && mode != 3 && mode != 4) {
				return util.IntToHex(ERR_COMPOSITION);
			}
			return wrap(content);
		}
		if (content.length < 2) {
			return util.IntToHex(ERR_COMPOSITION);
		}
		byte[] data = new byte[content.length - 2];
		System.arraycopy(content, 2, data, 0, data.length);
		// Masking passes the command bytes as 0..255, and the frame's timeout byte is set to
		// TEST_TIMEOUT.
		return CompositionPacket(content[0] & 0xFF, content[1] & 0xFF, TEST_TIMEOUT, data, mode);
	}

	/**
	 * 应答的状态码
	 * @return 整包时为[6]的状态码；不足9字节时为驱动错误码
	 */
	public static int getPacketStatus(byte[] packet) {
		if (packet == null) {
			return ERR_LENGTH;
		}
		// Arrays shorter than 9 bytes are driver error codes, not frames, so they are decoded back
		// to an int.
		if (packet.length < DATA_OFFSET) {
			return util.byteArrayToInt(packet);
		}
		return packet[6] & 0xFF;
	}

	/**
	 * 取数据域中从offset开始的length个字节
	 */
	public static byte[] getSkipHEADEROPCODE(byte[] packet, int offset, int length) {
		return getData(packet, DATA_OFFSET + offset, length);
	}

	/**
	 * 数据域中从offset开始、count个字节表示的长度（大端）
	 */
	public static int getSkipHEADEROPCODEDataLength(byte[] packet, int offset, int count) {
		return getDataLength(packet, DATA_OFFSET + offset, count);
	}

	/**
	 * 数据域中offset处的一个字节（无符号）
	 */
	public static int getPacketData(byte[] packet, int offset) {
		// The offset is relative to the data field, so offset 0 reads packet[9]. Nothing checks
		// the bounds.
		return packet[DATA_OFFSET + offset] & 0xFF;
	}

	/**
	 * 数据域长度N
	 */
	public static int getDataFieldLength(byte[] packet) {
		return getDataLength(packet, 7, 2);
	}

	/**
	 * 数组中从offset开始、count个字节表示的长度（大端）
	 */
	public static int getDataLength(byte[] data, int offset, int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			// Big-endian accumulation: bytes 01 2C give 1*256 + 44 = 300. With count above 4, the
			// high bytes are shifted out of the int.
			value = value << 8 | (data[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * 数组中从offset开始的length个字节，越界时抛出异常
	 */
	public static byte[] getData(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * 是否为一个完整、长度一致的包
	 */
	public static boolean ValidLength(byte[] packet) {
		// The shortest legal frame is 10 bytes, with N = 0.
		if (packet == null || packet.length < FRAME_EXTRA || packet[0] != HEAD) {
			return false;
		}
		int length = getDataLength(packet, 1, 2);
		// Both lengths must agree: total = LEN + 4 and LEN = N + 6. For example, N = 3 needs LEN 9
		// and 13 bytes in total.
		return length + 4 == packet.length && getDataFieldLength(packet) + 6 == length;
	}

	/**
	 * 接收缓冲中的数据是否已收全（可以交给上层）。不是以帧头开始的数据不会再成为包，直接交给上层。
	 */
	public static boolean BaseValidLength(byte[] buffered) {
		if (buffered == null || buffered.length == 0) {
			return false;
		}
		if (buffered[0] != HEAD) {
			return true;
		}
		// With fewer than 3 bytes, LEN cannot be read yet, so the buffer keeps waiting.
		if (buffered.length < 3) {
			return false;
		}
		int length = getDataLength(buffered, 1, 2);
		// Using >= instead of == lets a buffer with trailing extra bytes still count as complete.
		return buffered.length >= length + 4;
	}

	/**
	 * 包中的命令与子命令
	 */
	public static byte[] Command(byte[] packet) {
		return new byte[] { packet[3], packet[4] };
	}

	/**
	 * 校验应答包
	 * @param verifyMode 2、3：检查长度和校验；4：另外把数据域就地解密
	 * @return util.IntToHex(0)表示通过，否则为错误码（9991长度、9992校验、9993解密）
	 */
	public static byte[] VerifyValid(byte[] packet, int verifyMode) {
		if (!ValidLength(packet)) {
			return util.IntToHex(ERR_LENGTH);
		}
		// The checksum covers bytes [3] through the byte before the checksum, which is length - 4
		// bytes.
		byte[] body = getData(packet, 3, packet.length - 4);
		if (calCRC(body) != packet[packet.length - 1]) {
			return util.IntToHex(ERR_CRC);
		}
		if (verifyMode == 4) {
			int length = getDataFieldLength(packet);
			byte[] plain = desData(getData(packet, DATA_OFFSET, length), Cipher.DECRYPT_MODE);
			// Decrypting N bytes must give back exactly N bytes. A null result, from no key or an
			// N that is not a multiple of 8, fails with 9993.
			if (plain == null || plain.length != length) {
				return util.IntToHex(ERR_DECRYPT);
			}
			// The plaintext overwrites the ciphertext inside the caller's array. Verifying the
			// same array again would then fail the checksum.
			System.arraycopy(plain, 0, packet, DATA_OFFSET, length);
		}
		return util.IntToHex(0);
	}

	/**
	 * 设置包模式4的密钥（8字节DES，16或24字节3DES）
	 */
	public static boolean setDesKey(byte[] key) {
		if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
			return false;
		}
		synchronized (Packet.class) {
			// The key is cloned, so later changes to the caller's array do not alter it.
			desKey = key.clone();
		}
		return true;
	}

	/**
	 * 校验值：逐字节异或
	 */
	public static byte calCRC(byte[] data) {
		byte crc = 0;
		for (byte b : data) {
			crc ^= b;
		}
		return crc;
	}

	private static boolean isByte(int value) {
		return value >= -128 && value <= 255;
	}

	/**
	 * 加帧头、长度和校验
	 */
	private static byte[] wrap(byte[] body) {
		byte[] packet = new byte[body.length + 4];
		packet[0] = HEAD;
		// LEN equals the body length, that is 6 + N.
		packet[1] = (byte) (body.length >> 8);
		packet[2] = (byte) body.length;
		System.arraycopy(body, 0, packet, 3, body.length);
		// The checksum covers only the body, which is the same range VerifyValid recomputes.
		packet[packet.length - 1] = calCRC(body);
		return packet;
	}

	/**
	 * 用包模式4的密钥加密（先右补0x00至8的倍数）或解密数据，未设密钥或长度不对时返回null
	 */
	private static byte[] desData(byte[] data, int cipherMode) {
		byte[] key;
		synchronized (Packet.class) {
			// Reads the reference under the same lock that setDesKey writes under.
			key = desKey;
		}
		if (key == null) {
			return null;
		}
		try {
			byte[] input = data;
			// Padding happens only on encryption: 13 bytes become 16 with three 0x00 bytes.
			// Ciphertext must already be whole 8-byte blocks.
			if (data.length % 8 != 0) {
				if (cipherMode == Cipher.DECRYPT_MODE) {
					return null;
				}
				input = new byte[(data.length / 8 + 1) * 8];
				System.arraycopy(data, 0, input, 0, data.length);
			}
			SecretKeySpec spec;
			Cipher cipher;
			if (key.length == 8) {
				spec = new SecretKeySpec(key, "DES");
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			} else {
				byte[] key24 = new byte[24];
				System.arraycopy(key, 0, key24, 0, key.length);
				// A 16-byte key becomes K1K2K1 by repeating its first 8 bytes. A 24-byte key is
				// used as given.
				if (key.length == 16) {
					System.arraycopy(key, 0, key24, 16, 8);
				}
				spec = new SecretKeySpec(key24, "DESede");
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			}
			cipher.init(cipherMode, spec);
			return cipher.doFinal(input);
		} catch (Exception e) {
			// Any cipher failure is reported as null, which callers turn into 9987 when building
			// or 9993 when verifying.
			return null;
		}
	}
}
