package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

/**
 * Forwards the task's report text to the controller with the traceNo and mac fixed at
 * construction.
 */
class ReportSubmitListener implements UIThreadOperator {
	
	final DeviceKeyUpdater controller;
	final String traceNo;
	final String mac;
	
    ReportSubmitListener(DeviceKeyUpdater mykeyUpdate, String mytraceNo, String mymac) {
		this.controller=mykeyUpdate;
		traceNo=mytraceNo;
		mac=mymac;
	}

	public void reportAndSubmit(String reportXml) {
		UmpLog.i("报文："+reportXml);
		controller.handleAidRidResult(reportXml, traceNo, mac);
	}

	@Override
	public void runAfter(Object o) {
		reportAndSubmit((String)o);
	}
}
