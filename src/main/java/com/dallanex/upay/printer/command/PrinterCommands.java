package com.dallanex.upay.printer.command;

/**
 * 打印机指令（ESC/POS）
 */
public class PrinterCommands {
	/** 唤醒打印机：先发几个空字节 */
	public static final byte[] WAKE_UP = { 0x00, 0x00, 0x00 };
	/** 初始化并重置打印机 ESC @ */
	public static final byte[] RESET = { 0x1B, 0x40 };
	/** 结束上次未打完的内容：ESC d 0 打印缓冲区内容，不走纸 */
	public static final byte[] CMD_END = { 0x1B, 0x64, 0x00 };
	/** 换行 LF */
	public static final byte[] LINE_FEED = { 0x0A };
	/** 普通行前缀：GS ! 0 字符恢复正常大小 */
	public static final byte[] LINE_PREFIX = { 0x1D, 0x21, 0x00 };
	/** 重点行（文本中的 1D2101 标记）：GS ! 1 倍高字符 */
	public static final byte[] CMD_MARK = { 0x1D, 0x21, 0x01 };
	/** 特殊行开始（文本中的 0x1C_0x21_0x01 标记）：FS ! 1 汉字打印模式 */
	public static final byte[] CMD_SPECIAL_START = { 0x1C, 0x21, 0x01 };
	/** 特殊行结束：FS ! 0 恢复汉字打印模式 */
	public static final byte[] CMD_SPECIAL_END = { 0x1C, 0x21, 0x00 };
}
