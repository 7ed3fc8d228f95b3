/*
 * 替身说明：代替 itron SDK 的 com.itron.cswiper4.CSwiper（不带密码键盘的音频刷卡器），本工程自写，不是厂商代码。
 * 它操作模拟设备 com.itron.sim.SimReader.CSWIPER：设备是否插在耳机孔上、KSN（终端号）、设备自带的数据密钥
 * 与交给它的卡都在模拟设备里。刷卡在后台线程等卡，所有状态回调都投递到主线程。
 */
package com.itron.cswiper4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.sim.SimCrypto;
import com.itron.sim.SimReader;

import java.security.SecureRandom;

/**
 * 不带密码键盘的音频刷卡器
 */
public class CSwiper implements SimReader.Watcher {

	/** 一次刷卡最多等卡的时间 */
	private static final int SWIPE_TIMEOUT_SEC = 30;

	private final SimReader sim = SimReader.CSWIPER;
	private final CSwiperStateChangedListener listener;
	private final int generation;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean deleted;
	private Thread session;

	private CSwiper(CSwiperStateChangedListener l) {
		listener = l;
		generation = sim.generation();
	}

	/**
	 * 建一个刷卡器对象，并开始接收插拔通知
	 */
	public static CSwiper GetInstance(Context context, CSwiperStateChangedListener l) {
		CSwiper s = new CSwiper(l);
		s.sim.addWatcher(s);
		return s;
	}

	// 设备可用：在位、未删除、未被 resetAll 作废
	private boolean usable() {
		return !deleted && generation == sim.generation() && sim.isPresent();
	}

	/**
	 * 耳机孔里是否插着音频刷卡器（本设备或另一种：只能看出耳机孔插了东西；另一种读不出 KSN）
	 */
	public boolean isDevicePresent() {
		return !deleted && generation == sim.generation() && SimReader.audioJackPlugged();
	}

	/**
	 * 读 KSN：返回“交错”形式（终端号 ASCII 字节的十六进制，真实字符在奇数位）；设备不在位返回 null
	 */
	public String getKSN() {
		return usable() ? sim.interleavedKsn() : null;
	}

	/**
	 * 开始一次刷卡：等卡（最长 30 秒），读到后回调 onDecodeCompleted
	 */
	public synchronized void startCSwiper() {
		if (session != null) {
			return;
		}
		if (!usable()) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onNoDeviceDetected();
				}
			}, null);
			return;
		}
		session = new Thread(new Runnable() {
			@Override
			public void run() {
				runSession(Thread.currentThread());
			}
		}, "CSwiper");
		session.start();
	}

	/**
	 * 停止当前刷卡，不再回调
	 */
	public void stopCSwiper() {
		Thread t;
		synchronized (this) {
			t = session;
			session = null;
		}
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * 不再接收插拔通知
	 */
	public void unregisterServiceReceiver() {
		sim.removeWatcher(this);
	}

	/**
	 * 删除刷卡器对象，之后不再工作
	 */
	public void deleteCSwiper() {
		deleted = true;
		stopCSwiper();
		sim.removeWatcher(this);
	}

	@Override
	public void onPresenceChanged(SimReader reader, final boolean present) {
		if (deleted || generation != sim.generation()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (present) {
					listener.onDevicePlugged();
				} else {
					listener.onDeviceUnplugged();
				}
			}
		}, null);
	}

	// 投递到主线程；owner 不为 null 时只在该次刷卡仍在进行时回调
	private void post(final Runnable r, final Thread owner) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (owner != null) {
					synchronized (CSwiper.this) {
						if (session != owner) {
							return;
						}
					}
				}
				r.run();
			}
		});
	}

	private void endSession(Thread owner, Runnable last) {
		if (last != null) {
			post(last, owner);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				synchronized (CSwiper.this) {
					if (session == owner) {
						session = null;
					}
				}
			}
		});
	}

	private void runSession(final Thread owner) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onWaitingForCardSwipe();
			}
		}, owner);
		int st = sim.awaitCard(SWIPE_TIMEOUT_SEC * 1000L, false);
		if (st == SimReader.TIMEOUT) {
			endSession(owner, new Runnable() {
				@Override
				public void run() {
					listener.onTimeout();
				}
			});
			return;
		}
		if (st == SimReader.CANCELLED) {
			endSession(owner, new Runnable() {
				@Override
				public void run() {
					listener.onInterrupted();
				}
			});
			return;
		}
		if (st != SimReader.OK) {
			// 拔出已由插拔通知报告，停止则不再回调
			endSession(owner, null);
			return;
		}
		final SimReader.Card card = sim.activeCard();
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCardSwipeDetected();
				listener.onDecodingStart();
			}
		}, owner);
		final byte[] ecb = sim.encryptTrack(card.track2);
		final byte[] random = new byte[8];
		new SecureRandom().nextBytes(random);
		byte[] macData = null;
		if (ecb != null) {
			macData = new byte[ecb.length + random.length];
			System.arraycopy(ecb, 0, macData, 0, ecb.length);
			System.arraycopy(random, 0, macData, ecb.length, random.length);
		}
		final byte[] mac = macData == null ? null : sim.mac(macData);
		if (ecb == null || mac == null) {
			endSession(owner, new Runnable() {
				@Override
				public void run() {
					listener.onDecodeError(DecodeResult.DECODE_UNKNOWN_ERROR);
				}
			});
			return;
		}
		final String ksn = sim.interleavedKsn();
		// 磁道只按 ECB 加密，CBC 密文一项给 null
		endSession(owner, new Runnable() {
			@Override
			public void run() {
				listener.onDecodeCompleted("0", ksn, SimCrypto.hex(ecb), 0, card.track2.length(), 0,
						SimCrypto.hex(random), card.maskedPan(), card.pan, card.expiry, "", SimCrypto.hex(mac), 0,
						null, ecb);
			}
		});
	}
}
