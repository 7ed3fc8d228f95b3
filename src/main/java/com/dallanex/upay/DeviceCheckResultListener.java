/*
 * Callback for one integer device-check result code.
 */
package com.dallanex.upay;

public abstract interface DeviceCheckResultListener {
	public abstract void onCheckResult(int result);
}
