package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

/**
 * Writes the pin and track keys. A result of 0 signs in again; any other code reports the update
 * as failed.
 */
class KeyWriteTask implements Runnable {
	final PosKeyController this0;
	final String pinkey;
	final String trekey;

	KeyWriteTask(PosKeyController paramPosKeyController, String pinkey,
			String trekey) {
		this0 = paramPosKeyController;
		this.pinkey = pinkey;
		this.trekey = trekey;
	}

	@Override
	public void run() {
		int result = this0.posManage.doWriteKey(pinkey, trekey);
		UmpLog.i("写入主密钥时的返回码为：" + result);
		if (0 == result) {
			UmpLog.i("写入主密钥成功！去重新签到");
			this0.signIn();
		} else {
			this0.notifyKeyUpdateFailed();
		}
	}
}
