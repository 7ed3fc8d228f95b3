/*
 * UIThreadOperator that logs a task's result, cast to String, under a return prefix; nothing is
 * passed back to the controller.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

class ReturnLogListener implements UIThreadOperator {

	final DeviceKeyUpdater controller;

    ReturnLogListener(DeviceKeyUpdater keyUpdater) {
		this.controller=keyUpdater;
	}

	public void logReturn(String result) {
		UmpLog.i("返回："+result);
	}
	
	@Override
	public void runAfter(Object o) {
		logReturn((String)o);
	}
}
