/*
 * 替身说明：代替 itron SDK 的 com.itron.cswiper4.DecodeResult（不带键盘音频刷卡器的解码错误类型），本工程自写。
 */
package com.itron.cswiper4;

/**
 * 解码错误类型
 */
public enum DecodeResult {
	/** 刷卡失败（磁道读不出） */
	DECODE_SWIPE_FAIL,
	/** 校验错 */
	DECODE_CRC_ERROR,
	/** 未知错误 */
	DECODE_UNKNOWN_ERROR,
	/** 通讯错误 */
	DECODE_COMM_ERROR
}
