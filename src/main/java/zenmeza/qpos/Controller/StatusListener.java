package zenmeza.qpos.Controller;

import zenmeza.qpos.PosBlueTooth.DeviceBean;

/**
 * POSManage的状态监听器，由POSManage.dispatchEvent按事件编号回调。
 */
public interface StatusListener {

	/**
	 * 设备状态：蓝牙连接状态（8192~8196）、蓝牙开关与配对状态（7936~7944）等
	 */
	void onStatus(int status);

	/**
	 * 音频设备拔插
	 */
	void onPlug(boolean plug);

	/**
	 * 发送的数据（十六进制），仅debug模式
	 */
	void onSendData(String sendData);

	/**
	 * 接收的数据（十六进制），仅debug模式
	 */
	void onReceiveData(String receiveData);

	/**
	 * 本地蓝牙名称改变
	 */
	void LocalBTNameChanged(String name);

	/**
	 * 搜索到远端蓝牙设备
	 */
	void RemoteBTDevice(DeviceBean device);

	/**
	 * 连接耗时（毫秒），仅debug模式
	 */
	void onConnTimeConsuming(long time);

	/**
	 * 通讯耗时（毫秒），仅debug模式
	 */
	void onCommTimeConsuming(long time);
}
