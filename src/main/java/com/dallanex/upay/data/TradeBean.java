/*
 * Holds one row of trade list data as twenty strings and makes it Parcelable so it can be written
 * into and rebuilt from an Android Parcel. writeToParcel and CREATOR flatten and restore it field
 * by field in one fixed order. No field has a default value or any check, so any of them may be
 * null.
 */
package com.dallanex.upay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易列表数据
 */
public class TradeBean implements Parcelable {
	/** 消息类型 */
	String msgType;
	/** 交易流水号 */
	String serialNo;
	/** 银行卡名 */
	String bankName;
	/** 支付金额 */
	String amount;
	/** 交易时间 */
	String tradeTime;
	/** 订单号 */
	String orderNo;
	/** 参考号 */
	String refNo;
	/** 授权码 */
	String authCode;
	/** 银行卡号 */
	String PAN;
	/** 请求批次号 */
	String batchNo;
	/** 请求流水号 */
	String traceNo;
	/** 卡有效期 */
	String expDate;
	/** 银行卡是否签收 */
	String canRev;
	/** 手机号 */
	String mobile;
	/** 商户名称 */
	String merName;
	/** 持卡人 */
	String cardHolder;
	/** 交易状态 */
	String state;
	/** 交易返回信息 */
	String respInfo;
	/** 纬度信息 */
	String latitude;
	/** 终端号 */
	String terminalNo;

	/**
	 * Getters and setters only copy references; nothing converts amount, times or card fields from
	 * their string form.
	 */
	public String getSerialNo() {
		return serialNo;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getRefNo() {
		return refNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getAmount() {
		return amount;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getPAN() {
		return PAN;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public String getExpDate() {
		return expDate;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getCanRev() {
		return canRev;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMerName() {
		return merName;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public String getState() {
		return state;
	}

	public String getRespInfo() {
		return respInfo;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setPAN(String pan) {
		this.PAN = pan;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public void setCanRev(String canRev) {
		this.canRev = canRev;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	/**
	 * Rebuilds a bean by reading strings in exactly the order writeToParcel wrote them. A Parcel
	 * carries no field names, so a swapped or missing read here shifts every later value into the
	 * wrong field.
	 */
	public static final Parcelable.Creator<TradeBean> CREATOR = new Parcelable.Creator<TradeBean>() {
		@Override
		public TradeBean createFromParcel(Parcel source) {
			// Fields are set directly rather than through setters, which works because they are
			// package-private and this anonymous class sits inside TradeBean.
			TradeBean bean = new TradeBean();
			bean.serialNo = source.readString();
			bean.msgType = source.readString();
			bean.orderNo = source.readString();
			bean.bankName = source.readString();
			// PAN and expDate sit in the fifth and sixth positions, the same slots writeToParcel
			// uses for them.
			bean.PAN = source.readString();
			bean.expDate = source.readString();
			bean.batchNo = source.readString();
			bean.traceNo = source.readString();
			bean.authCode = source.readString();
			bean.refNo = source.readString();
			bean.amount = source.readString();
			bean.tradeTime = source.readString();
			bean.canRev = source.readString();
			bean.mobile = source.readString();
			bean.merName = source.readString();
			bean.cardHolder = source.readString();
			bean.state = source.readString();
			bean.respInfo = source.readString();
			bean.latitude = source.readString();
			bean.terminalNo = source.readString();
			return bean;
		}

		@Override
		public TradeBean[] newArray(int size) {
			// Used by Parcel for typed arrays; every slot starts as null.
			return new TradeBean[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the bean holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order starts with serialNo, not with msgType as the fields are declared. Any
		// new field must be added at the same position here and in createFromParcel.
		dest.writeString(serialNo);
		dest.writeString(msgType);
		dest.writeString(orderNo);
		dest.writeString(bankName);
		// writeString accepts null and readString gives null back, so unset fields survive the
		// round trip unchanged.
		dest.writeString(PAN);
		dest.writeString(expDate);
		dest.writeString(batchNo);
		dest.writeString(traceNo);
		dest.writeString(authCode);
		dest.writeString(refNo);
		dest.writeString(amount);
		dest.writeString(tradeTime);
		dest.writeString(canRev);
		dest.writeString(mobile);
		dest.writeString(merName);
		dest.writeString(cardHolder);
		dest.writeString(state);
		dest.writeString(respInfo);
		dest.writeString(latitude);
		// terminalNo is written last, matching the final read in createFromParcel; appending new
		// fields after it keeps older positions stable.
		dest.writeString(terminalNo);
	}
}
