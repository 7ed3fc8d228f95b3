package com.dallanex.upay.printer.command;

/**
 * 打印机特殊控制码
 */
public class PrinterSpecialCodes {
	/** 走纸：ESC J n 打印并走纸 n 点行（0x30 = 48 点） */
	public static final byte[] FEED_END = { 0x1B, 0x4A, 0x30 };
}
