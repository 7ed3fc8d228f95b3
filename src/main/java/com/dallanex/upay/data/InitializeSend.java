/*
 * Collects the fields of a request in memory and turns them into one parameter string through
 * toString. Each field except busiType is set and read with plain accessors; busiType keeps its
 * initial value "1". toString hands all fourteen fields, in a fixed order, to StringUtil.makeStr,
 * which appends them to one buffer, then removes the buffer's last character before returning it.
 */
package com.dallanex.upay.data;

import com.dallanex.upay.util.StringUtil;

public class InitializeSend {
	// 终端号
	private String terminalId;
	// 渠道号
	private String channelId;
	// 业务类型,此处固定为1
	private String busiType = "1";
	// 手机IMEI
	private String imei;
	// 手机IMSI
	private String imsi;
	// 应用号
	private String appId;
	// 手机系统版本
	private String systemVersion;
	// 手机型号
	private String mobileType;
	// 客户端平台标识
	private String clientType;
	// 客户端版本号
	private String clientVersion;
	/**
	 * Serialized by toString between clientVersion and umpKeyVersion.
	 */
	private String mobileId;
	// UMP公钥版本
	private String umpKeyVersion;
	// UPOP公钥版本
	private String upopKeyVersion;
	// 初始化交易流水号
	private String tradeNo;
	
	

    /**
     * Getters and setters cover every field except busiType, so no caller can change or read it
     * except through toString.
     */
    public String getAppId() {
		return appId;
	}
	public String getChannelId() {
		return channelId;
	}
	public String getClientType() {
		return clientType;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public String getImei() {
		return imei;
	}
	public String getImsi() {
		return imsi;
	}
	public String getMobileId() {
		return mobileId;
	}
	public String getMobileType() {
		return mobileType;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public String getUmpKeyVersion() {
		return umpKeyVersion;
	}
	public String getUpopKeyVersion() {
		return upopKeyVersion;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}
	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public void setUmpKeyVersion(String umpKeyVersion) {
		this.umpKeyVersion = umpKeyVersion;
	}
	public void setUpopKeyVersion(String upopKeyVersion) {
		this.upopKeyVersion = upopKeyVersion;
	}
	/*
	 * 生成请求参数
	 */
    public String toString() {
	// The order of the makeStr calls below fixes the order of the entries in the result;
	// reordering them changes the string sent.
	StringBuffer sb = new StringBuffer();
	StringUtil.makeStr(sb, "terminalId", this.terminalId);
	StringUtil.makeStr(sb, "channelId", this.channelId);
	StringUtil.makeStr(sb, "busiType", this.busiType);
	StringUtil.makeStr(sb, "imei", this.imei);
	StringUtil.makeStr(sb, "imsi", this.imsi);
	StringUtil.makeStr(sb, "appId", this.appId);
	StringUtil.makeStr(sb, "systemVersion", this.systemVersion);
	StringUtil.makeStr(sb, "mobileType", this.mobileType);
	StringUtil.makeStr(sb, "clientType", this.clientType);
	StringUtil.makeStr(sb, "clientVersion", this.clientVersion);
	StringUtil.makeStr(sb, "mobileId", this.mobileId);
	StringUtil.makeStr(sb, "umpKeyVersion", this.umpKeyVersion);
	StringUtil.makeStr(sb, "upopKeyVersion", this.upopKeyVersion);
	StringUtil.makeStr(sb, "tradeNo", this.tradeNo);
	// Removes the buffer's last character, the final one written by the tradeNo call.
	sb.deleteCharAt(sb.length() - 1);
	return sb.toString();
    }

}
