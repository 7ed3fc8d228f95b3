/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransactionInfo（IC 交易参数集合），本工程自写。
 */
package com.itron.protol.android;

/**
 * IC 交易参数：日期、时间、货币、交易类型
 */
public class TransactionInfo {
	private TransactionDateTime dateTime;
	private TransationTime time;
	private TransationCurrencyCode currencyCode;
	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setType(TransationType type) {
		this.type = type;
	}

	public TransationType getType() {
		return type;
	}
}
