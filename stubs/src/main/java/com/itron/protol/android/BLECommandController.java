/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.BLECommandController（蓝牙刷卡器控制器），本工程自写，
 * 不是厂商代码。全进程一个实例；它搜索、连接并操作模拟蓝牙刷卡器 com.itron.sim.SimReader.BLE
 * （名称 "AC…"），密钥、IC 参数与卡都在模拟设备里。所有命令在调用线程上同步执行。
 */
package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.sim.SimReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙刷卡器控制器
 */
public class BLECommandController implements SimReader.Watcher {

	private static BLECommandController instance;

	private final SimReader sim = SimReader.BLE;
	private volatile CommunicationListener listener;
	private String connectedAddress;
	private int connectedGeneration;

	private BLECommandController() {
	}

	/**
	 * 取全进程唯一的控制器；listener 不为 null 时换成它
	 */
	public static synchronized BLECommandController GetInstance(Context context, CommunicationListener l) {
		if (instance == null) {
			instance = new BLECommandController();
		}
		if (l != null) {
			instance.listener = l;
		}
		return instance;
	}

	public void setlistener(CommunicationListener l) {
		listener = l;
	}

	public CommunicationListener getlistener() {
		return listener;
	}

	private synchronized boolean connected() {
		return connectedAddress != null && connectedGeneration == sim.generation() && sim.isPresent();
	}

	/**
	 * 搜索蓝牙设备：在范围内的模拟刷卡器，以及系统里已配对的设备；结果在主线程回调
	 */
	public void searchDevices(final DeviceSearchListener l) {
		final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		if (sim.isPresent() && sim.getName() != null) {
			found.add(new DeviceInfo(sim.getName(), sim.getAddress()));
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			try {
				for (BluetoothDevice d : adapter.getBondedDevices()) {
					String name = d.getName();
					if (name != null && !d.getAddress().equalsIgnoreCase(sim.getAddress())) {
						found.add(new DeviceInfo(name, d.getAddress()));
					}
				}
			} catch (RuntimeException e) {
				// 没有蓝牙权限时只报模拟刷卡器
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (DeviceInfo d : found) {
					l.discoverOneDevice(d);
				}
				l.discoverComplete();
			}
		});
	}

	/**
	 * 连接设备
	 * @return 0 成功，-1 失败（蓝牙未开、设备不在范围或地址不对）
	 */
	public int openDevice(String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return -1;
		}
		if (mac == null || !sim.isPresent() || !mac.equalsIgnoreCase(sim.getAddress())) {
			return -1;
		}
		synchronized (this) {
			connectedAddress = mac;
			connectedGeneration = sim.generation();
		}
		sim.addWatcher(this);
		return 0;
	}

	/**
	 * 断开连接
	 */
	public void release() {
		synchronized (this) {
			connectedAddress = null;
		}
		sim.removeWatcher(this);
	}

	@Override
	public void onPresenceChanged(SimReader reader, boolean present) {
		if (present) {
			return;
		}
		boolean wasConnected;
		synchronized (this) {
			wasConnected = connectedAddress != null;
			connectedAddress = null;
		}
		sim.removeWatcher(this);
		final CommunicationListener l = listener;
		if (wasConnected && l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onError(ReaderOps.RESULT_FAIL, "蓝牙连接已断开");
				}
			});
		}
	}

	/**
	 * 终端类型：大于等于 0 支持 IC 卡（模拟的蓝牙刷卡器为 1）；未连接为 -1
	 */
	public int getTerminalType() {
		return connected() ? 1 : -1;
	}

	/**
	 * 读终端号（ASCII）；未连接返回 null
	 */
	public CommandReturn Get_VendorTerID() {
		if (!connected()) {
			return null;
		}
		return ReaderOps.terminalId(sim);
	}

	/**
	 * 用 MAC 密钥算 data 的 MAC（见 SimCrypto.mac）；未连接返回 null
	 */
	public CommandReturn Get_MAC(int keyIndex, int macType, byte[] random, byte[] data) {
		if (!connected()) {
			return null;
		}
		return ReaderOps.mac(sim, data);
	}

	/**
	 * 装入主密钥加密的磁道、PIN、MAC 工作密钥（各为密文 + 校验值）；未连接返回 null
	 */
	public CommandReturn Get_RenewKey(byte[] trackKey, byte[] pinKey, byte[] macKey) {
		if (!connected()) {
			return null;
		}
		return ReaderOps.renewKey(sim, trackKey, pinKey, macKey);
	}

	/**
	 * 写一条 IC 参数（type 1 为 AID，0 为公钥）；未连接返回 null
	 */
	public CommandReturn updateTerminalParameters(int type, int id, byte[] data) {
		if (!connected()) {
			return null;
		}
		return ReaderOps.result(sim.putParameter(type, id, data) ? ReaderOps.RESULT_OK : ReaderOps.RESULT_PARAM);
	}

	/**
	 * 卡槽里的 IC 卡执行发卡行脚本
	 * @param authCode 应用传入的授权应答码（返回码的后两位），"00" 为批准
	 * @param script 发卡行数据（TLV）
	 */
	public CommandReturn secondIssuanceRe(String authCode, byte[] script) {
		if (!connected()) {
			return null;
		}
		byte[][] out = sim.runIssuerScript(authCode, script);
		if (out == null) {
			return ReaderOps.result(ReaderOps.RESULT_PARAM);
		}
		CommandReturn r = ReaderOps.result(ReaderOps.RESULT_OK);
		r.resultIC = 0;
		r.resuiltScriptIC = out[0];
		r.resuiltDataIC = out[1];
		return r;
	}

	/**
	 * IC/磁条刷卡（支持芯片），mode 为 1 时要密码
	 */
	public CommandReturn statEmvSwiper(int mode, int showAmount, int showPin, int showCard, byte[] slots,
			byte[] random, String amount, byte[] extra, int timeoutSec, TransactionInfo info) {
		if (!connected()) {
			return null;
		}
		String type = info == null || info.getType() == null ? null : info.getType().getType();
		return ReaderOps.swipe(sim, mode, amount, type, timeoutSec, true, events());
	}

	/**
	 * 磁条刷卡，mode 为 1 时要密码
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int showAmount, int showPin, int showCard, byte keyIndex,
			byte[] random, byte[] amount, byte[] extra, int timeoutSec) {
		if (!connected()) {
			return null;
		}
		return ReaderOps.swipe(sim, mode, amount == null ? null : new String(amount), null, timeoutSec, false,
				events());
	}

	private ReaderOps.Events events() {
		return new ReaderOps.Events() {
			@Override
			public void waitingCard() {
				CommunicationListener l = listener;
				if (l != null) {
					l.onWaitingOper();
				}
			}

			@Override
			public void waitingPin() {
				CommunicationListener l = listener;
				if (l != null) {
					l.onWaitingPin();
				}
			}

			@Override
			public void timeout() {
				CommunicationListener l = listener;
				if (l != null) {
					l.onTimeout();
				}
			}
		};
	}
}
