/*
 * Immutable device record set once by the constructor; of its four fields, only the address has a
 * getter.
 */
package zenmeza.qpos.PosBlueTooth;

/**
 * 蓝牙设备信息：名称、地址、配对状态、信号强度。
 */
public class DeviceBean {

	private final String name;
	private final String address;
	private final int bondState;
	private final int rssi;

	public DeviceBean(String name, String address, int bondState, int rssi) {
		this.name = name;
		this.address = address;
		this.bondState = bondState;
		this.rssi = rssi;
	}

	/**
	 * 蓝牙地址
	 */
	public String getAddress() {
		return address;
	}
}
