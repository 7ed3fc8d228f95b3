/*
 * 替身说明：本文件属于QPOS蓝牙刷卡器（"ZFT…"）的设备替身，由本工程自写，不是厂商代码。
 * 在Robolectric下把设备替身挂到一个蓝牙地址上：该地址的远端设备有名称、已配对，手机蓝牙打开；
 * 应用用createRfcommSocketToServiceRecord连上后，设备从该socket的另一端收发数据。
 *
 * Robolectric 4.18.1的ShadowBluetoothDevice对所有设备只返回同一个（静态的）BluetoothSocket，
 * 关闭后不能再连。所以这里每看到应用连上一个socket，就把它记为一次连接，并调用
 * ShadowBluetoothDevice.reset()让下一次连接得到新的socket；socket关闭时这次连接结束。
 * 同一时间只能有一个这样的RFCOMM对端替身（别的蓝牙对端也会拿到同一个socket）。
 * Robolectric只在测试时才在类路径上，所以这里通过反射调用它的shadow方法。
 */
package zenmeza.qposdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 类说明: 设备替身与Robolectric蓝牙socket之间的连接线程
 */
public final class QposBluetoothLink {

	/**
	 * 串口服务UUID（驱动POSBluetooth用的同一个）
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * 轮询间隔（毫秒）
	 */
	private static final long POLL_MS = 3;

	/**
	 * 当前挂着的连接线程（同一时间只能有一个）
	 */
	private static QposBluetoothLink attached;

	private final QposDevice device;
	private final BluetoothDevice btDevice;
	private final Thread worker;
	private volatile boolean running = true;

	/**
	 * 一次蓝牙连接
	 */
	private static final class Session {
		final BluetoothSocket socket;
		final InputStream fromPhone;
		final QposDevice.Connection connection;

		Session(BluetoothSocket socket, InputStream fromPhone, QposDevice.Connection connection) {
			this.socket = socket;
			this.fromPhone = fromPhone;
			this.connection = connection;
		}
	}

	private QposBluetoothLink(QposDevice device, BluetoothDevice btDevice) {
		this.device = device;
		this.btDevice = btDevice;
		this.worker = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "qpos-device-" + btDevice.getAddress());
		this.worker.setDaemon(true);
	}

	/**
	 * 把设备挂到蓝牙地址上并开始应答（须在Robolectric环境中调用）
	 * @param device 设备替身
	 * @param address 蓝牙地址，如"20:15:0A:02:00:01"
	 * @param name 蓝牙名称，应用只认"ZFT"开头的名称
	 */
	public static synchronized QposBluetoothLink attach(QposDevice device, String address, String name) {
		if (attached != null) {
			throw new IllegalStateException("已有设备替身挂在" + attached.btDevice.getAddress() + "上，先detach");
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IllegalStateException("没有蓝牙适配器");
		}
		BluetoothDevice btDevice = adapter.getRemoteDevice(address);
		try {
			Object shadowDevice = shadowOf(btDevice);
			invoke(shadowDevice, "setName", new Class<?>[] { String.class }, name);
			invoke(shadowDevice, "setBondState", new Class<?>[] { int.class }, BluetoothDevice.BOND_BONDED);
			Object shadowAdapter = shadowOf(adapter);
			invoke(shadowAdapter, "setEnabled", new Class<?>[] { boolean.class }, true);
			Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
			Set<BluetoothDevice> current = adapter.getBondedDevices();
			if (current != null) {
				bonded.addAll(current);
			}
			bonded.add(btDevice);
			invoke(shadowAdapter, "setBondedDevices", new Class<?>[] { Set.class }, bonded);
		} catch (Exception e) {
			throw new IllegalStateException("只能在Robolectric环境中挂接设备替身", e);
		}
		QposBluetoothLink link = new QposBluetoothLink(device, btDevice);
		link.worker.start();
		attached = link;
		return link;
	}

	/**
	 * 设备关机离开：停止应答并关闭发往手机的各端。应用一侧随后读到流结束，驱动报告连接断开。
	 */
	public void detach() {
		running = false;
		worker.interrupt();
		try {
			worker.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (QposBluetoothLink.class) {
			if (attached == this) {
				attached = null;
			}
		}
	}

	private void loop() {
		List<Session> sessions = new ArrayList<Session>();
		// 发往手机的各端（含应用已关掉的连接的），关机时一起关闭
		List<OutputStream> feeders = new ArrayList<OutputStream>();
		byte[] buf = new byte[256];
		try {
			while (running) {
				BluetoothSocket socket = btDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				if (socket.isConnected()) {
					// 应用连上了：记为一次连接，并让下一次连接拿到新的socket
					Object shadowSocket = shadowOf(socket);
					OutputStream toPhone = (OutputStream) invoke(shadowSocket, "getInputStreamFeeder", new Class<?>[0]);
					InputStream fromPhone = (InputStream) invoke(shadowSocket, "getOutputStreamSink", new Class<?>[0]);
					sessions.add(new Session(socket, fromPhone, device.open(toPhone)));
					feeders.add(toPhone);
					Class.forName("org.robolectric.shadows.ShadowBluetoothDevice", true,
							QposBluetoothLink.class.getClassLoader()).getMethod("reset").invoke(null);
				}
				Iterator<Session> it = sessions.iterator();
				while (it.hasNext()) {
					Session session = it.next();
					if (!session.socket.isConnected()) {
						session.connection.close();
						it.remove();
						continue;
					}
					try {
						int available = session.fromPhone.available();
						if (available > 0) {
							int n = session.fromPhone.read(buf, 0, Math.min(available, buf.length));
							if (n > 0) {
								session.connection.input(buf, 0, n);
							}
						}
						session.connection.poll();
					} catch (IOException e) {
						// 应用一侧的读线程已不在：这次连接作废
						session.connection.close();
						it.remove();
					}
				}
				Thread.sleep(POLL_MS);
			}
		} catch (InterruptedException e) {
			// detach
		} catch (Exception e) {
			if (running) {
				throw new IllegalStateException("设备替身连接线程异常", e);
			}
		} finally {
			for (Session session : sessions) {
				session.connection.close();
			}
			for (OutputStream feeder : feeders) {
				try {
					feeder.close();
				} catch (IOException e) {
					// 已关闭
				}
			}
		}
	}

	private static Object shadowOf(Object instance) throws Exception {
		Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow", true,
				QposBluetoothLink.class.getClassLoader());
		return shadow.getMethod("extract", Object.class).invoke(null, instance);
	}

	private static Object invoke(Object target, String method, Class<?>[] types, Object... args) throws Exception {
		return target.getClass().getMethod(method, types).invoke(target, args);
	}
}
