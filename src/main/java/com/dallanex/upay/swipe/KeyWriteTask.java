/*
 * Writes the PIN and track master keys to the reader on its own thread. Code 0 leads to a new
 * sign-in; any other code reports the key update as failed.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.UmpLog;

class KeyWriteTask implements Runnable {
	final PosKeyController owner;
	final String pinkey;
	final String trackKey;

	KeyWriteTask(PosKeyController owner, String pinkey,
			String trackKey) {
		this.owner = owner;
		this.pinkey = pinkey;
		this.trackKey = trackKey;
	}

	@Override
	public void run() {
		int result = owner.posManage.doWriteKey(pinkey, trackKey);
		UmpLog.i("写入主密钥时的返回码为：" + result);
		if (0 == result) {
			UmpLog.i("写入主密钥成功！去重新签到");
			owner.signIn();
		} else {
			owner.notifyKeyUpdateFailed();
		}
	}
}
