/*
 * Holds the three fields common to server replies, set through setters.
 */
package com.dallanex.upay.data;

/**
 * 服务器返回结果的公共字段：响应码、响应信息、请求流水号
 */
public class ReceiveResult {
	private String retCode;
	private String retMsg;
	private String rpid;

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public void setRpid(String rpid) {
		this.rpid = rpid;
	}
}
