/*
 * Communication callback given to BleSwipeDevice. onError and onTimeout both pass a null message
 * to handleConnectFailure, which takes the failure to the connector's handler; onShowMessage only
 * logs and the other callbacks do nothing.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.CommunicationListener;
import com.dallanex.upay.util.UmpLog;

class ConnectionErrorListener implements CommunicationListener {
	final CardReaderConnector connector;

	ConnectionErrorListener(CardReaderConnector c) {
		this.connector = c;
	}

	@Override
	public void onWaitingcard() {
	}

	@Override
	public void onShowMessage(String s) {
		UmpLog.i("onShowMessage:" + s);
	}

	@Override
	public void onError(int errorcode, String e) {
		UmpLog.e("onError");
		connector.handleConnectFailure(null);
	}

	@Override
	public void onICWaitingOper() {
	}

	@Override
	public void onWaitingPin() {
	}

	@Override
	public void onWaitingOper() {
	}

	@Override
	public void onTimeout() {
		UmpLog.e("连接超时onTimeout");
		connector.handleConnectFailure(null);
	}
}
