/*
 * 替身说明：代替 itron SDK 的 com.itron.protol.android.CommandController（带密码键盘的音频刷卡器控制器），
 * 本工程自写，不是厂商代码。它操作模拟设备 com.itron.sim.SimReader.PINPAD：设备是否插在耳机孔上、
 * 终端号、密钥与卡都在模拟设备里。命令在调用线程上同步执行；插拔通知在主线程回调。
 */
package com.itron.protol.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.sim.SimReader;

/**
 * 带密码键盘的音频刷卡器控制器
 */
public class CommandController implements SimReader.Watcher {

	private final SimReader sim = SimReader.PINPAD;
	private final CommandStateChangedListener listener;
	private final int generation;
	private volatile boolean released;

	public CommandController(Context context, CommandStateChangedListener l) {
		listener = l;
		generation = sim.generation();
		sim.addWatcher(this);
	}

	/**
	 * 设置与设备双向校验的通讯密钥（8 字节；模拟设备不做双向校验，只核对长度）
	 * @return 0 成功，-1 密钥长度不对
	 */
	public int Init(byte[] key) {
		return key != null && key.length == 8 ? 0 : -1;
	}

	// 设备可用：在位、未释放、未被 resetAll 作废
	private boolean usable() {
		return !released && generation == sim.generation() && sim.isPresent();
	}

	// 耳机孔里插着音频刷卡器（本设备或另一种）：控制器只能看出耳机孔插了东西，看不出是哪一种
	private boolean plugged() {
		return !released && generation == sim.generation() && SimReader.audioJackPlugged();
	}

	// 命令没有得到应答：耳机孔里是另一种刷卡器时等到超时，没插设备时通讯失败
	private CommandReturn noAnswer() {
		return ReaderOps.result(plugged() ? ReaderOps.RESULT_TIMEOUT : ReaderOps.RESULT_FAIL);
	}

	/**
	 * 检查耳机孔里是否插着刷卡器，并回调 OnDevicePresent 或 OnDeviceUnPresent
	 */
	public boolean isDevicePresent() {
		boolean present = plugged();
		if (present) {
			listener.OnDevicePresent();
		} else {
			listener.OnDeviceUnPresent();
		}
		return present;
	}

	/**
	 * 不再接收插拔通知
	 */
	public void unregisterServiceReceiver() {
		sim.removeWatcher(this);
	}

	/**
	 * 释放设备，之后的命令都失败
	 */
	public void ReleaseDevice() {
		released = true;
		sim.removeWatcher(this);
	}

	@Override
	public void onPresenceChanged(SimReader reader, final boolean present) {
		if (released || generation != sim.generation()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (present) {
					listener.OnDevicePlug();
				} else {
					listener.OnDeviceUnPlug();
				}
			}
		});
	}

	/**
	 * 读终端号（ASCII）
	 */
	public CommandReturn Get_VendorTerID() {
		if (!usable()) {
			return noAnswer();
		}
		return ReaderOps.terminalId(sim);
	}

	/**
	 * 用 MAC 密钥算 data 的 MAC（见 SimCrypto.mac）
	 */
	public CommandReturn Get_MAC(int keyIndex, int macType, byte[] random, byte[] data) {
		if (!usable()) {
			return noAnswer();
		}
		return ReaderOps.mac(sim, data);
	}

	/**
	 * 装入主密钥加密的磁道、PIN、MAC 工作密钥（各为密文 + 校验值，null 为不变）；
	 * 第二项短于一把密钥且没有第三项时（SwipeCmd.setKey）为写主密钥：明文主密钥 + 它的校验值
	 */
	public CommandReturn Get_RenewKey(byte[] trackKey, byte[] pinKey, byte[] macKey) {
		if (!usable()) {
			return noAnswer();
		}
		if (macKey == null && pinKey != null && pinKey.length < 8) {
			return ReaderOps.result(sim.loadMasterKey(trackKey, pinKey) == 0 ? ReaderOps.RESULT_OK : ReaderOps.RESULT_KEY);
		}
		return ReaderOps.renewKey(sim, trackKey, pinKey, macKey);
	}

	/**
	 * 刷卡（显示金额 amount），mode 为 1 时再在键盘上输密码
	 */
	public CommandReturn Get_ExtCtrlConOperator(int mode, int entr, int intr, int timeout, byte acckey, byte[] track,
			byte[] amount, byte[] extra, int timeoutSec) {
		if (!usable()) {
			return noAnswer();
		}
		return ReaderOps.swipe(sim, mode, amount == null ? null : new String(amount), null, timeoutSec, false,
				events());
	}

	/**
	 * 只刷卡取磁道密文
	 */
	public CommandReturn Get_EncTrack(int mode, int show, byte[] random, int timeoutSec) {
		if (!usable()) {
			return noAnswer();
		}
		return ReaderOps.swipe(sim, 0, null, null, timeoutSec, false, events());
	}

	/**
	 * 只在键盘上输密码：账号为 accNo（不足 13 位时用最近读到的卡号）
	 */
	public CommandReturn Get_PIN(int mode, int show, byte[] accNo, byte[] random, byte[] priData, int timeoutSec) {
		if (!usable()) {
			return noAnswer();
		}
		String pan = accNo == null ? "" : new String(accNo);
		if (pan.length() < 13 && sim.activeCard() != null) {
			pan = sim.activeCard().pan;
		}
		listener.OnWaitingPin();
		int st = sim.awaitPin(timeoutSec * 1000L);
		if (st == SimReader.CANCELLED) {
			return ReaderOps.result(ReaderOps.RESULT_CANCEL);
		}
		if (st == SimReader.TIMEOUT) {
			listener.OnTimeout();
			return ReaderOps.result(ReaderOps.RESULT_TIMEOUT);
		}
		if (st != SimReader.OK) {
			return ReaderOps.result(ReaderOps.RESULT_FAIL);
		}
		byte[] pin = sim.pinBlock(sim.takePin(), pan);
		if (pin == null) {
			return ReaderOps.result(ReaderOps.RESULT_KEY);
		}
		CommandReturn r = ReaderOps.result(ReaderOps.RESULT_OK);
		r.Return_PSAMPIN = pin;
		return r;
	}

	private ReaderOps.Events events() {
		return new ReaderOps.Events() {
			@Override
			public void waitingCard() {
				listener.OnWaitingOper();
			}

			@Override
			public void waitingPin() {
				listener.OnWaitingPin();
			}

			@Override
			public void timeout() {
				listener.OnTimeout();
			}
		};
	}
}
