/*
 * Signs the reader in with a work key string that is split into PIN, MAC and track keys. It
 * returns the reader's code, or -1 when the key is null.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

class KeyUpdateTask extends AsyncTaskHelper {
	final PosKeyController owner;

	KeyUpdateTask(PosKeyController owner,
			UIThreadOperator operator) {
		super(operator);
		this.owner = owner;
	}

	protected Integer signInWithKeys(String... keys) {
		Integer instruction=-1;
		if (keys[0] == null) {
			UmpLog.i("更新工作密钥时，密钥为空");
		}else {
			String[] keyarray = KeyUpdateUtil.getThreeKeyStringArray(keys[0]);
			String pinKey = keyarray[0];
			String macKey = keyarray[1];
			String trackKey = keyarray[2];
			// doSignIn takes the track key first, unlike the split order of pin, MAC, track.
			instruction=owner.posManage.doSignIn(trackKey, pinKey, macKey);
		}
		return instruction;
	}

	@Override
	protected Object doInBackground(Object[] keys) {
		// The cast holds only for a String[], which is what updateWorkKey passes to execute.
		return signInWithKeys((String[]) keys);
	}
}
