/*
 * Immutable record of the last card reader used. The constructor sets its three public final
 * fields once, and they are never reassigned.
 */
package com.dallanex.upay.swipe;

import java.io.Serializable;

/**
 * 最后一次使用的刷卡器记录，序列化后保存在"LastUseDevice"下。
 * type：1 音频刷卡器，3 蓝牙刷卡器；蓝牙时address为mac地址，name为设备名。
 */
public class PaymentResult implements Serializable {
	/**
	 * A fixed version id lets stored records deserialize across builds as long as the field layout
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	public final int type;
	public final String address;
	public final String name;

	public PaymentResult(int type, String address, String name) {
		this.type = type;
		this.address = address;
		this.name = name;
	}
}
