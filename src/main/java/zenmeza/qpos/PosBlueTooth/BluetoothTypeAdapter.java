/*
 * Connection-type choice for this package; isSecure always answers true.
 */
package zenmeza.qpos.PosBlueTooth;

/**
 * 蓝牙连接方式的选择。
 */
final class BluetoothTypeAdapter {

	private BluetoothTypeAdapter() {
	}

	/**
	 * 是否使用安全（需配对加密）的RFCOMM连接。刷卡器需先与手机配对，连接和监听都使用安全方式。
	 */
	static boolean isSecure() {
		return true;
	}
}
