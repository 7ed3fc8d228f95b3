/*
 * Implements the POSManage StatusListener with empty handlers for name changes, search results,
 * timings, plugging, data traffic and status, so PosSwipeDevice has a listener to register while
 * nothing reported through it is acted on.
 */
package com.dallanex.upay;

import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

class EmptyPosStatusListener implements StatusListener {

	EmptyPosStatusListener(PosSwipeDevice posSwipeDevice) {
		this.device = posSwipeDevice;
	}

	private final PosSwipeDevice device;

	public void LocalBTNameChanged(String name) {
		// 本地蓝牙改变
	}


	public void RemoteBTDevice(DeviceBean bean) {
		// 搜索结果
	}


	public void onCommTimeConsuming(long millis) {
	}


	public void onConnTimeConsuming(long millis) {
	}


	public void onPlug(boolean plugged) {
		// 拔插
	}

	public void onReceiveData(String data) {
		// 接收数据
	}


	public void onSendData(String data) {
		// 发送数据
	}

	public void onStatus(int status) {
		// 返回设备状态
	}
}
