/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransationCurrencyCode（IC 交易参数），本工程自写。
 */
package com.itron.protol.android;

/**
 * 交易货币代码（如 0156）
 */
public class TransationCurrencyCode {
	/** 模拟设备不用货币代码 */
	public void setCode(String code) {
	}
}
