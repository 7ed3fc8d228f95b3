/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransationType（IC 交易参数），本工程自写。
 */
package com.itron.protol.android;

/**
 * 交易类型
 */
public class TransationType {
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
