/*
 * Works through the DeviceKeyUpdater it is given: doInBackground casts its arguments to maps and
 * hands them to updateAidAndRid, which decodes and writes AIDs, then RIDs, and returns a pair of
 * success flags.
 */
package com.dallanex.upay.swipe;

import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

import java.util.Map;

class AidRidUpdateTask extends AsyncTaskHelper {

	final DeviceKeyUpdater controller;

    AidRidUpdateTask(DeviceKeyUpdater keyUpdater,UIThreadOperator operator) {
		super(operator);
		this.controller=keyUpdater;
	}

	/**
	 * Only the first map is read; if it is null the method returns null instead of a flag array.
	 */
	protected Boolean[] updateAidAndRid(Map... params) {
		if (params[0] == null) {
			return null;
		}
		Map map = params[0];
		// 第一个值代表aid是否更新成功，第二个值代表rid是否更新成功
		Boolean[] result = new Boolean[2];
		String aidStr = (String) map.get("aid");
		String[] aids = controller.decodeToHexArray(aidStr);
		// The "aid" string goes through updateAids and "rid" through updateRids; each subclass
		// decides what either one writes.
		result[0] = controller.updateAids(aids);

		// RIDs are written only after the AID write succeeded, so a false first flag always comes
		// with a false second flag.
		if (!result[0]) {
			// aid更新失败，不用再去更新rid
			UmpLog.i("更新aid时失败，不用再去更新rid，直接返回失败！");
			result[1] = false;
		} else {
			String ridStr = (String) map.get("rid");
			String[] rids = controller.decodeToHexArray(ridStr);
			result[1] = controller.updateRids(rids);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return updateAidAndRid((Map[])params);
	}
}
