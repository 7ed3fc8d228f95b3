/*
 * Reads a card reader's terminal ID, and optionally a MAC over payment parameters, and reports
 * each result to a listener with RET_SUCCESSS or RET_FAILER. readMac drives a SwipeCmd on a
 * background thread. There, OnDevicePresent asks for the terminal ID, onGetTerlId builds the MAC
 * input from params and requests the MAC, and onGetMac hands it to the listener. readTernimal and
 * readTernimalAndMac instead go through a SwipeDeviceSelector and report from its callback. The
 * StateListener's released flag stops most failure and result callbacks once the command session
 * has been exited.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dallanex.upay.swipe.BindRequestData;
import com.dallanex.upay.swipe.DevicePresentListener;
import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.swipe.SwipeCommandListener;
import com.dallanex.upay.swipe.SwipeDeviceSelector;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

public class AtronConnecter {
	// device init key (placeholder)
	byte[] initKey = new byte[] { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	/**
	 * Result flags passed as the last argument of every listener callback: 0 means success and 1
	 * means failure.
	 */
	public static final int RET_SUCCESSS = 0;
	public static final int RET_FAILER = 1;


	private AtronConnecter() {

	}

	/**
	 * Returns a new object on each call, so listeners, params and the command object set on one
	 * instance are not shared with another.
	 */
	public static AtronConnecter getInstance() {
		AtronConnecter connecter = new AtronConnecter();
		return connecter;
	}

	public interface OnGetMacListener {
		void OnGetMac(String postRpid, String mac, int resultFlag);
	}
	/**
	 * 读取终端号回调
	 */
	public interface OnGetTerminalListener {
		void OnGetTerminal(String id, String info, int resultFlag);
	}

	public interface OnGetTerminalAndMacListener {
		void OnGetTerminal(String id, String info,BindRequestData data, int resultFlag);
	}

	/**
	 * The context, params and listener are saved in fields before the thread starts, because the
	 * StateListener callbacks read them later. params must hold the amount, posLocation and pin
	 * strings that onGetTerlId reads; a missing amount makes the new String call there throw.
	 */
	public void readMac(Context context, Map params, OnGetMacListener listener) {
		this.context = context;
		this.params = params;
		macListener = listener;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					StateListener stateListener = new StateListener(
							AtronConnecter.this);
					// swipeCmd is set only inside this thread, so callbacks that check it for null
					// see null until this line has run.
					swipeCmd = new SwipeCmd(context, stateListener);
					// initialize the command controller with the key after the SwipeCmd is created
					swipeCmd.cmdctrl.Init(initKey);
					// Any return value is ignored; the flow continues only through the
					// StateListener callbacks.
					swipeCmd.getCmdCtrl().isDevicePresent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Thread(runnable).start();

	}
	/**
	 * Reports the terminal ID through the SwipeDeviceSelector callback. An empty or null
	 * terminalId gives RET_FAILER and anything else gives RET_SUCCESSS; info is always empty and
	 * the result code is unused. Storing the listener in terminalListener also makes a later
	 * readMac on the same object report the terminal ID in onGetTerlId instead of computing a MAC.
	 */
	public void readTernimal(Activity context,
			OnGetTerminalListener listener) {
		this.context = context;
		terminalListener = listener;
		swipeDevice = new SwipeDeviceSelector(new DevicePresentListener() {
			
			@Override
			public void onDevicePresent(int result, String terminalId,
					BindRequestData data) {
				if(listener!=null){
					if (TextUtils.isEmpty(terminalId)) {
						listener.OnGetTerminal(terminalId, "", RET_FAILER);
					} else {
						listener.OnGetTerminal(terminalId, "", RET_SUCCESSS);
					}
				}
			}
		}, context);
		swipeDevice.startDetect(false);
	}
	
	/**
	 * Passes the terminal ID and bind data straight to the listener with RET_SUCCESSS, whatever
	 * the result code or ID. Unlike readTernimal, it does not set terminalListener, and it calls
	 * startDetect with true instead of false.
	 */
	public void readTernimalAndMac(Activity context,final OnGetTerminalAndMacListener listener) {
		this.context = context;
		swipeDevice = new SwipeDeviceSelector(new DevicePresentListener() {
			
			@Override
			public void onDevicePresent(int result, String terminalId,
					BindRequestData data) {
				if (listener != null) {
					listener.OnGetTerminal(terminalId, "", data,RET_SUCCESSS);
				}
			}
		}, context);
		swipeDevice.startDetect(true);
	}

	/**
	 * Releases only the SwipeDeviceSelector used by the two terminal reads; the SwipeCmd from
	 * readMac is ended by StateListener.releaseDevice.
	 */
	public void releaseDevice() {
		if(swipeDevice!=null){
			swipeDevice.release();
		}
	}
	/**
	 * Receives SwipeCmd events for one readMac session and turns them into listener calls.
	 * Unqualified releaseDevice calls in here reach the inner releaseDevice, not the outer one,
	 * because the inner method hides the outer name.
	 */
	class StateListener implements SwipeCommandListener {
		/**
		 * Set once the session has been exited; while it is true, failure callbacks and the MAC
		 * result are no longer passed on.
		 */
		private boolean released;
		final AtronConnecter connecter;
		StateListener(final AtronConnecter connecter) {
			this.connecter = connecter;
			released = false;
		}

		@Override
		public void OnCheckCRCErr() {
			UmpLog.i("AtronConnecter", "双向校验失败");
			notifyFailure();
		}

		@Override
		public void OnConnectErr() {
			UmpLog.i("AtronConnecter", "连接设备失败，请重试");
			notifyFailure();
		}

		// 通知等待结果的监听者失败，再结束会话
		private void notifyFailure() {
			if (!released) {
				if (connecter.macListener != null) {
					connecter.macListener.OnGetMac("", "", RET_FAILER);
				}
				if (connecter.terminalListener != null) {
					connecter.terminalListener.OnGetTerminal("", "", RET_FAILER);
				}
			}
			// Runs even when released is already true; releaseDevice checks the flag itself, so
			// exitDevice is not repeated.
			releaseDevice();
		}
		
		@Override
		public void OnDevicePlug() {
		}

		@Override
		public void OnDevicePresent() {
			if (!released) {
				if (connecter.swipeCmd != null) {
					// Asks for the terminal ID; the answer is handled in onGetTerlId.
					connecter.swipeCmd.getTerID();
				}
			}

		}

		@Override
		public void OnDeviceUnPlug() {
			if (!released) {
				UmpLog.i("AtronConnecter", "未插入刷卡器");
				if (connecter.macListener != null) {
					connecter.macListener.OnGetMac("", "", RET_FAILER);
				}

				if (connecter.terminalListener != null) {
					connecter.terminalListener.OnGetTerminal("", "", RET_FAILER);
				}
				releaseDevice();
			}

		}

		@Override
		public void OnDeviceUnPresent() {
			if (!released) {
				UmpLog.i("AtronConnecter", "未插入刷卡器");
				if (connecter.macListener != null) {
					connecter.macListener.OnGetMac("", "", RET_FAILER);
				}

				if (connecter.terminalListener != null) {
					connecter.terminalListener.OnGetTerminal("", "", RET_FAILER);
				}
				releaseDevice();
			}

		}

		@Override
		public void OnKeyError() {

		}

		@Override
		public void OnNoAck() {

		}

		@Override
		public void OnPrinting() {

		}

		@Override
		public void OnTimeout() {
			if (!released) {
				UmpLog.i("AtronConnecter", "连接超时");
				if (connecter.macListener != null) {
					connecter.macListener.OnGetMac("", "", RET_FAILER);
				}

				if (connecter.terminalListener != null) {
					connecter.terminalListener.OnGetTerminal("", "", RET_FAILER);
				}
				releaseDevice();
			}

		}

		@Override
		public void OnWaitingOper() {

		}

		@Override
		public void OnWaitingPin() {

		}

		@Override
		public void OnWaitingcard() {

		}

		@Override
		public void onError(int code, String errMess) {

		}

		@Override
		public void onGetCardNo(String info) {

		}

		public void onGetCardTrack(String cardInfo) {

		}

		@Override
		public void onGetEnTrack(String cardData) {

		}

		@Override
		public void onGetKsn(String ksn) {

		}

		@Override
		public void onGetMac(String mac) {
			// Passes the postRpid stored in onGetTerlId, so the caller gets the same trace value
			// the MAC input was built with. exitDevice is called directly here, so released stays
			// false.
			if (!released) {
				if (connecter.macListener != null) {
					connecter.macListener.OnGetMac(postRpid, mac, RET_SUCCESSS);
				}
				connecter.swipeCmd.exitDevice();
			}

		}

		@Override
		public void onGetPSAMPIN(String pinxorpsamid) {

		}

		@Override
		public void onGetTerlId(String terminalId, String info) {
			// A set terminalListener means a terminal read was requested, so the ID is reported
			// and the session ended without computing a MAC. This callback does not check
			// released.
			if (connecter.terminalListener != null) {
				connecter.terminalListener.OnGetTerminal(terminalId, info, RET_SUCCESSS);
				connecter.swipeCmd.exitDevice();
			}
			// MAC校验
			else {
				// An empty terminal ID ends the session and only logs; neither listener is called,
				// so the readMac caller gets no result in this case.
				if (TextUtils.isEmpty(terminalId)) {
					connecter.swipeCmd.exitDevice();
					UmpLog.i("AtronConnecter", "双向校验失败");
				} else {
					// A fresh postRpid is stored in the field so that onGetMac can return the same
					// value. getMacString combines it with amount, posLocation, pin and the
					// terminal ID, and getMacPreByte turns that string into the bytes sent to
					// getMac.
					postRpid = GlobalUtil.getPostRpid();
					String macStr = SwipeCmd.getMacString(new String(
							(String) params.get("amount")),
							(String) params.get("posLocation"), postRpid, terminalId,
							(String) params.get("pin"));
					// Logs the result of SwipeCmd.withoutPin applied to the MAC input and pin, not
					// macStr itself.
					UmpLog.i("请求计算mac串" + SwipeCmd.withoutPin(macStr, (String) params.get("pin")));
					if (connecter.swipeCmd != null) {
						connecter.swipeCmd
								.getMac(KeyUpdateUtil.getMacPreByte(macStr));
					}
				}
			}
		}

		@Override
		public void onICWaitingOper() {

		}

		@Override
		public void onWaitingOper() {

		}
		/**
		 * Ends the SwipeCmd session at most once: after exitDevice the flag blocks further calls.
		 */
		public void releaseDevice() {
			if (!released) {
				// released becomes true only when a command object exists. With swipeCmd null,
				// later callbacks still notify the listeners.
				if(connecter.swipeCmd!=null){
					connecter.swipeCmd.exitDevice();
					released = true;
				}

			}
		}
	}

	/**
	 * Set by the two terminal reads and released by the outer releaseDevice.
	 */
	private SwipeDeviceSelector swipeDevice;

	/**
	 * Command object for readMac; it is null until the readMac thread creates it.
	 */
	public SwipeCmd swipeCmd;
	Context context;
	Map params;
	OnGetMacListener macListener;
	OnGetTerminalListener terminalListener;
	/**
	 * Trace value from GlobalUtil.getPostRpid, set in onGetTerlId and returned with the MAC in
	 * onGetMac.
	 */
	String postRpid;
}
