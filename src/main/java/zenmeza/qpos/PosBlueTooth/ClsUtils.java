/*
 * Reflection helper that looks up a BluetoothDevice method by name and invokes it at run time.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothDevice;

import zenmeza.qpos.Record.L;

import java.lang.reflect.Method;

/**
 * 调用BluetoothDevice的隐藏方法。
 */
final class ClsUtils {

	private ClsUtils() {
	}

	/**
	 * 解除配对（BluetoothDevice.removeBond为隐藏方法，通过反射调用）
	 * @param btClass 设备对象的类
	 * @param btDevice 要解除配对的设备
	 * @return 系统接受解除配对请求时为true，方法不存在或调用失败为false
	 */
	static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) {
		try {
			Method removeBondMethod = btClass.getMethod("removeBond");
			Object result = removeBondMethod.invoke(btDevice);
			// A null or non-Boolean result counts as false, as does any exception from lookup or
			// invocation.
			return result instanceof Boolean && (Boolean) result;
		} catch (Exception e) {
			L.e("解除配对失败：" + e);
			return false;
		}
	}
}
