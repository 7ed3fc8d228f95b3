package zenmeza.qpos.Controller;

/**
 * POS驱动向上层抛出事件的接口。
 * 事件编号见POS中的常量：3073状态、3074发送数据、3075接收数据、3076拔插、
 * 3077本地蓝牙名称、3078搜索到的远端设备、3079连接耗时、3080通讯耗时。
 */
public interface Event {

	/**
	 * 抛出一个事件
	 * @param eventId 事件编号
	 * @param data 事件数据（Integer、String、Boolean、Long或DeviceBean）
	 */
	void setEvent(int eventId, Object data);
}
