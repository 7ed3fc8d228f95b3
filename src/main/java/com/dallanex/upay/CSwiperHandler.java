/*
 * Implements SwipeDevice for a card reader without a PIN pad by forwarding each step to
 * SwipeChoseActivity. detectDevice obtains the CSwiper and reports whether it is present.
 * readTerminalId starts at most one ReadKsnThread at a time. The swipe methods start the reader,
 * whose listener later calls onPinAndTrackReceived. The bind and query steps hand the activity an
 * empty mac, after prepareTrace has written a new trace number and the current location into
 * activity fields and into dataBack. The flags are package-visible and this handler is passed to
 * CardSwipeListener and ReadKsnThread; stopSession clears threadRunning and tears the reader down.
 */
package com.dallanex.upay;

import com.itron.android.lib.Logger;
import com.itron.cswiper4.CSwiper;
import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;
import com.dallanex.upay.swipe.SwipeKeyHelper;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

/**
 * 不带密码键盘的音频刷卡器（CSwiper）的刷卡会话。
 * 设备回调在CardSwipeListener中处理，读KSN在ReadKsnThread中执行，
 * 刷卡后在手机上输入密码（CardDataCallback），再由onPinAndTrackReceived返回结果。
 * 该刷卡器不计算绑定和查询的mac，这两步由报文摘要（dataDigest）校验。
 */
public class CSwiperHandler implements SwipeDevice {

	final SwipeChoseActivity activity;
	/**
	 * Null until detectDevice runs; readTerminalId, startSwipe and stopSession check for null
	 * before use.
	 */
	CSwiper swiper;
	final Logger logger = Logger.getInstance(CSwiperHandler.class);
	/** 读KSN线程是否应继续执行 **/
	volatile boolean threadRunning = false;
	/** 正在读取并上报KSN **/
	boolean swiperConnected = false;
	/** 已开始过读KSN，此后的CRC错误不再按连接失败处理 **/
	boolean threadStarted = false;

	public CSwiperHandler(SwipeChoseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 检测刷卡器：已插入则按设备已连接处理（随后读KSN），未插入上报-2
	 */
	@Override
	public void detectDevice() {
		// Each detection passes a new listener bound to this handler.
		swiper = CSwiper.GetInstance(activity, new CardSwipeListener(this));
		if (swiper.isDevicePresent()) {
			activity.OnDevicePresentDo();
		} else {
			UmpLog.i("未检测到不带密码键盘的刷卡器");
			activity.deviceListener.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_UNPLUG);
		}
	}

	/**
	 * 读取终端号（KSN），同一时间只读一次
	 */
	@Override
	public void readTerminalId() {
		// threadRunning prevents a second reader thread from starting; threadStarted is never
		// reset here, so it stays true once any read has begun.
		if (swiper != null && !threadRunning) {
			threadRunning = true;
			threadStarted = true;
			new ReadKsnThread(this).start();
		}
	}

	@Override
	public DeviceKeyUpdater startSession(SwipeBaseActivity act,
			KeyUpdateCallback c) {
		// The key helper is built without the swiper instance.
		return new SwipeKeyHelper(act, c);
	}

	@Override
	public void stopSession() {
		// Cleared first; volatile makes the change visible to a ReadKsnThread that is still
		// running.
		threadRunning = false;
		if (swiper != null) {
			// Teardown errors are printed and ignored, so the release log line is still written.
			try {
				swiper.stopCSwiper();
				swiper.unregisterServiceReceiver();
				swiper.deleteCSwiper();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UmpLog.i("不带密码键盘释放资源完毕");
		}
	}

	/**
	 * 绑定：无mac，流水号和位置随绑定请求上送
	 */
	@Override
	public void requestBindMac(boolean showAmount) {
		prepareTrace();
		// An empty mac moves the activity on to the bind request.
		activity.onGetMacDo("");
	}

	/**
	 * 刷卡并在手机上输密码；该刷卡器不显示金额
	 */
	@Override
	public void swipeForPayment(byte[] amount) {
		// The amount is not used; swiping is the same as for a card number only.
		startSwipe();
	}

	@Override
	public void swipeForCardNo(byte[] amount) {
		startSwipe();
	}

	/**
	 * 订单查询：无mac，以流水号和位置组查询摘要
	 */
	@Override
	public void requestQueryMac() {
		prepareTrace();
		activity.onGetMacDo("");
	}

	private void startSwipe() {
		if (swiper == null) {
			activity.onConnectFailedDo();
		} else {
			// deviceType is set before the swipe so that later steps know the PIN is entered on
			// the phone.
			activity.deviceType = SwipeBaseActivity.INPUTTYPE_NOPASSWORD;
			swiper.startCSwiper();
		}
	}

	// 生成新的流水号并取当前位置
	private void prepareTrace() {
		activity.traceNo = GlobalUtil.getPostRpid();
		activity.location = ((UmpAppliction) activity.getApplicationContext())
				.getFormatLocation();
		activity.dataBack.putExtra("posLocation", activity.location);
		activity.dataBack.putExtra("traceNo", activity.traceNo);
	}

	/**
	 * 刷卡数据和手机输入的密码都已拿到
	 */
	void onPinAndTrackReceived(String mac, String pin, String encTracks,
			String randomNumber) {
		activity.cardPin = pin;
		activity.dataBack.putExtra(SwipeBaseActivity.INTENT_KEY_CARDPIN, pin);
		activity.randomNumber = randomNumber;
		// Runs after the PIN is stored and before the track is delivered, so the trace number and
		// location are already in dataBack when onGetEnTrackDo runs.
		prepareTrace();
		activity.onGetEnTrackDo(encTracks);
		// 只刷卡号时取到磁道即已返回
		if (!activity.isFinishing()) {
			activity.onGetMacDo(mac);
		}
	}
}
