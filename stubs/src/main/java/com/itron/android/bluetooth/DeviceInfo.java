/*
 * 替身说明：代替 itron SDK 的 com.itron.android.bluetooth.DeviceInfo（搜索到的蓝牙设备），本工程自写。
 */
package com.itron.android.bluetooth;

/**
 * 蓝牙设备信息
 */
public class DeviceInfo {
	/** 设备名称 */
	public String name;
	/** 设备地址（MAC） */
	public String identifier;

	public DeviceInfo(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}
}
