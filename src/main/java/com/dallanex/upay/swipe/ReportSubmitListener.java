package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

/**
 * Forwards the task's report text to the controller with the work key and IC download flag fixed
 * at construction.
 */
class ReportSubmitListener implements UIThreadOperator {
	
	final DeviceKeyUpdater controller;
	final String workKey;
	final String needIcDown;
	
    ReportSubmitListener(DeviceKeyUpdater keyUpdater, String workKey, String needIcDown) {
		this.controller=keyUpdater;
		this.workKey=workKey;
		this.needIcDown=needIcDown;
	}

	public void reportAndSubmit(String reportXml) {
		UmpLog.i("报文："+reportXml);
		controller.handleAidRidResult(reportXml, workKey, needIcDown);
	}

	@Override
	public void runAfter(Object o) {
		reportAndSubmit((String)o);
	}
}
