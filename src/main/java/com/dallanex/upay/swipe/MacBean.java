/*
 * Immutable carrier for a computed mac and the location, terminal ID and rpid it was computed
 * from, all set once in the constructor.
 */
package com.dallanex.upay.swipe;

/**
 * 耳机插入检测后算出的mac及其计算用的位置、终端号、流水号，随消息发出。
 */
public class MacBean {
	public final String location;
	public final String terminalId;
	public final String rpid;
	public final String mac;

	public MacBean(String location, String terminalId, String rpid, String mac) {
		this.location = location;
		this.terminalId = terminalId;
		this.rpid = rpid;
		this.mac = mac;
	}
}
