/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransactionInfo（IC 交易参数集合），本工程自写。
 */
package com.itron.protol.android;

/**
 * IC 交易参数：日期、时间、货币、交易类型
 */
public class TransactionInfo {
	private TransationType type;

	/** 日期、时间、货币模拟设备不用，只记交易类型 */
	public void setDateTime(TransactionDateTime dateTime) {
	}

	public void setTime(TransationTime time) {
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
	}

	public void setType(TransationType type) {
		this.type = type;
	}

	public TransationType getType() {
		return type;
	}
}
