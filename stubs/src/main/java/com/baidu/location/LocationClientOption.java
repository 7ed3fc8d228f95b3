/*
 * 替身说明：代替百度定位 SDK 的 com.baidu.location.LocationClientOption（定位参数），本工程自写。
 */
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {

	/**
	 * 定位模式
	 */
	public enum LocationMode {
		/** 高精度：GPS 与网络位置都用 */
		Hight_Accuracy
	}

	private int scanSpan;

	/**
	 * 定位模式；替身只有一种（报告系统位置）
	 */
	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * 坐标类型（如 "bd09ll"）；替身原样报告系统位置，不做坐标换算
	 */
	public void setCoorType(String type) {
	}

	/**
	 * 定时定位的间隔（毫秒），小于 1000 时只定位一次
	 */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	/**
	 * 是否要地址信息；替身不提供地址
	 */
	public void setIsNeedAddress(boolean need) {
	}

	int getScanSpan() {
		return scanSpan;
	}
}
