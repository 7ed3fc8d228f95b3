/*
 * Acts on the sign-in code from KeyUpdateTask. Code 0 reports success, and 94 or 120 fetches the
 * terminal master key once. Any other code, or those two codes again once keyUpdated is set,
 * reports failure.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

class PosKeyUpdateOperator implements UIThreadOperator {
	final PosKeyController owner;

	PosKeyUpdateOperator(PosKeyController owner) {
		this.owner = owner;
	}

	public void onKeyUpdateResult(Integer updateCode) {
		UmpLog.i("更新工作密钥时的返回码是：" + updateCode);
		if (updateCode.intValue() == 0) {
			owner.callback.onKeyUpdate(true);
		} else {
			if (((94 == updateCode.intValue()) || (120 == updateCode.intValue()))) {
				UmpLog.i("更新主密钥失败，发起注册交易，更新主密钥！");
				if (!owner.keyUpdated) {
					owner.fetchTerminalKey();
					owner.keyUpdated = true;
				} else {
					UmpLog.i("之前已经更新过主密钥了,但是刷卡器的返回码仍旧让我去更新主密钥，直接报错！");
					owner.callback.onKeyUpdate(false);
				}
			} else {
				owner.callback.onKeyUpdate(false);
			}
		}
	}

	@Override
	public void runAfter(Object updateCode) {
		onKeyUpdateResult((Integer) updateCode);
	}
}
