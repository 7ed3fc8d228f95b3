package com.dallanex.creditcard.twodimension;

/**
 * 扫码页面返回的结果类型，随 Intent 以 Serializable 传回
 */
public enum CaptureStatus {
	/** 扫码成功，结果为二维码内容 */
	SUCCESS,
	/** 用户选择手动输入订单号 */
	MANNUL
}
