/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransactionDateTime（IC 交易参数），本工程自写。
 */
package com.itron.protol.android;

/**
 * 交易日期（yyMMdd）
 */
public class TransactionDateTime {
	/** 模拟设备不用交易日期 */
	public void setDateTime(String dateTime) {
	}
}
