/*
 * A process-wide singleton runs one countdown on the main looper. startCountTime sets secondsLeft,
 * draws the button and schedules tick once a second. Each tick decrements the count and then
 * either redraws or stops. Only the Button last given to addTimeButton is drawn on. Stopping
 * re-enables it and puts back the text captured when it was attached.
 */
package com.dallanex.upay.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.dallanex.upay.data.UmpConstants;

/**
 * 类说明: 短信验证码按钮倒计时（全局唯一）
 * 计时中按钮不可点击并显示剩余秒数，结束或停止后恢复原文字
 */
public class TimeCountDown {
	private static TimeCountDown instance;

	/**
	 * Bound to the main looper, so every tick, and the button changes it makes, runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Button timeButton;
	private CharSequence buttonText;
	/** 剩余秒数，大于 0 即在计时 */
	private int secondsLeft = 0;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				stopCountTime();
			} else {
				showSeconds();
				handler.postDelayed(this, 1000);
			}
		}
	};

	private TimeCountDown() {
	}

	public static synchronized TimeCountDown getInstance() {
		if (instance == null) {
			instance = new TimeCountDown();
		}
		return instance;
	}

	/**
	 * 设置倒计时显示的按钮（替换之前的按钮）；计时中则新按钮立即进入计时状态
	 */
	public void addTimeButton(Button button) {
		if (button == timeButton) {
			return;
		}
		// Releases the old button before switching, so it is not left disabled and showing
		// seconds.
		if (secondsLeft > 0) {
			restoreButton();
		}
		timeButton = button;
		buttonText = button == null ? null : button.getText();
		if (secondsLeft > 0) {
			showSeconds();
		}
	}

	/**
	 * 开始倒计时（UmpConstants.smsintervaltime），已在计时则重新开始
	 */
	public void startCountTime() {
		// Removing any pending tick first keeps a restart from running two tick chains at once.
		handler.removeCallbacks(tick);
		// The constant is in milliseconds, so a value of 60000 would start at 60 seconds.
		secondsLeft = UmpConstants.smsintervaltime / 1000;
		showSeconds();
		handler.postDelayed(tick, 1000);
	}

	/**
	 * 停止倒计时，恢复按钮
	 */
	public void stopCountTime() {
		handler.removeCallbacks(tick);
		secondsLeft = 0;
		restoreButton();
	}

	private void showSeconds() {
		if (timeButton != null) {
			timeButton.setEnabled(false);
			timeButton.setText(secondsLeft + "秒后重新获取");
		}
	}

	private void restoreButton() {
		if (timeButton != null) {
			timeButton.setEnabled(true);
			if (buttonText != null) {
				timeButton.setText(buttonText);
			}
		}
	}
}
