/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.TransationTime（IC 交易参数），本工程自写。
 */
package com.itron.protol.android;

/**
 * 交易时间（HHmmss）
 */
public class TransationTime {
	/** 模拟设备不用交易时间 */
	public void setTime(String time) {
	}
}
