/*
 * Immutable value object whose four fields are set once in the constructor, and each may be null
 * if null was passed.
 */
package com.dallanex.upay.swipe;

/**
 * 设备检测得到的绑定请求数据：位置、终端号、流水号和mac。
 * mac放在extraData中，交易查询据此组绑定请求。
 */
public class BindRequestData {
	public final String location;
	public final String terId;
	public final String traceNo;
	/** mac值 **/
	public final String extraData;

	public BindRequestData(String location, String terId, String traceNo,
			String mac) {
		this.location = location;
		this.terId = terId;
		this.traceNo = traceNo;
		this.extraData = mac;
	}
}
