/*
 * Implements SwipeDevice for a reader with a PIN pad through SwipeCmd. detectDevice builds
 * SwipeCmd on a worker thread, and the mac and swipe requests each start a new thread because the
 * device calls wait for a reply. Results come back through SwipeCallbackImpl, which receives this
 * handler. sendMac builds the payment mac string from amount, location, trace number, terminal id
 * and PIN. swipeCmd stays null until the detection thread has built it; readTerminalId and
 * stopSession skip their work while it is null.
 */
package com.dallanex.upay;

import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;
import com.dallanex.upay.swipe.SwipeBindController;
import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

/**
 * 带密码键盘的音频刷卡器（CommandController）的刷卡会话。
 * 设备回调在SwipeCallbackImpl中处理。刷卡、取mac等设备指令会等待设备应答，放在子线程执行。
 */
public class SwipeCmdHandler implements SwipeDevice {

	final SwipeChoseActivity activity;
	/**
	 * Assigned on the detection thread and used from the UI thread and from request threads.
	 */
	SwipeCmd swipeCmd;
	final String tag = "SwipeCmdHandler";
	// 初始化刷卡器指令控制器用的密钥
	private final byte[] initKey = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public SwipeCmdHandler(SwipeChoseActivity activity) {
		this.activity = activity;
	}

	/**
	 * 子线程中初始化刷卡器并检测是否插入，结果经SwipeCallbackImpl的
	 * OnDevicePresent/OnDeviceUnPresent返回
	 */
	@Override
	public void detectDevice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The callback gets this handler so device replies can reach the activity.
					swipeCmd = new SwipeCmd(activity, new SwipeCallbackImpl(SwipeCmdHandler.this));
					swipeCmd.cmdctrl.Init(initKey);
					swipeCmd.getCmdCtrl().isDevicePresent();
				} catch (Exception e) {
					UmpLog.e(tag, "初始化带密码键盘刷卡器失败");
					e.printStackTrace();
					// The same failure is reported as DEVICE_TYPE_ERROR during a device check, and
					// as a connection failure otherwise.
					if (activity.isCheckDeviceing) {
						activity.deviceListener.onCheckResult(SwipeChoseActivity.DEVICE_TYPE_ERROR);
					} else {
						activity.onConnectFailedDo();
					}
				}
			}
		}).start();
	}

	/**
	 * 读取终端号，结果经onGetTerlId返回
	 */
	@Override
	public void readTerminalId() {
		if (swipeCmd != null) {
			// deviceType is set before the terminal id request is sent.
			activity.deviceType = SwipeBaseActivity.INPUTTYPE_HASPASSWORD;
			swipeCmd.getTerID();
		}
	}

	@Override
	public DeviceKeyUpdater startSession(SwipeBaseActivity act,
			KeyUpdateCallback c) {
		// The bind controller shares this handler's swipeCmd.
		return new SwipeBindController(act, swipeCmd, c);
	}

	@Override
	public void stopSession() {
		if (swipeCmd != null) {
			swipeCmd.exitDevice();
		}
	}

	/**
	 * 绑定：对空金额、位置、流水号、终端号和空密码计算mac
	 */
	@Override
	public void requestBindMac(boolean showAmount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The bind mac uses a new trace number together with the activity's current
				// location field; unlike sendMac, it does not refresh the location first.
				activity.traceNo = GlobalUtil.getPostRpid();
				String strmac = SwipeCmd.getMacString("", activity.location,
						activity.traceNo, activity.terlId, "");
				// The mac string is converted by getMacPreByte into the bytes sent to the device.
				swipeCmd.getMac(KeyUpdateUtil.getMacPreByte(strmac));
			}
		}).start();
	}

	/**
	 * 刷卡并输密码，刷卡器上显示金额
	 */
	@Override
	public void swipeForPayment(final byte[] amount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				swipeCmd.getCtrlCmd(amount);
			}
		}).start();
	}

	/**
	 * 只刷卡
	 */
	@Override
	public void swipeForCardNo(final byte[] amount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				swipeCmd.getCtrlCmd(amount, 0);
			}
		}).start();
	}

	/**
	 * 订单查询：金额为空的mac
	 */
	@Override
	public void requestQueryMac() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query mac is computed with an empty PIN.
				sendMac("");
			}
		}).start();
	}

	/**
	 * 对金额、位置、流水号、终端号和密码计算mac，结果经onGetMac返回
	 */
	void sendMac(String pin) {
		// 已返回结果（如只刷卡号）时不再计算
		if (activity.isFinishing()) {
			return;
		}
		activity.traceNo = GlobalUtil.getPostRpid();
		activity.location = ((UmpAppliction) activity.getApplicationContext())
				.getFormatLocation();
		activity.dataBack.putExtra("posLocation", activity.location);
		activity.dataBack.putExtra("traceNo", activity.traceNo);
		// activity.amount bytes become a String with the platform charset. An amount of "0" is
		// treated as no amount, so it gives the same mac input as a query.
		String amount = activity.amount == null ? "" : new String(activity.amount);
		if ("0".equals(amount)) {
			amount = "";
		}
		String strmac = SwipeCmd.getMacString(amount, activity.location,
				activity.traceNo, activity.terlId, pin);
		UmpLog.i(tag, "请求计算mac串" + SwipeCmd.withoutPin(strmac, pin));
		swipeCmd.getMac(KeyUpdateUtil.getMacPreByte(strmac));
	}
}
