/*
 * Writes keys and parameters for a BLE command controller. AIDs go out as type 1 terminal
 * parameters and RIDs as type 0, one hex string at a time. The three work keys split from one
 * string go out in a single renew-key command. A received master key triggers a new sign-in after
 * the parent's handling. Results reach the caller through the inherited callback.
 */
package com.dallanex.upay.swipe;

import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.util.KeyUpdateUtil;
import com.dallanex.upay.util.UmpLog;

import zenmeza.qpos.Controller.util;

public class BleKeyUpdateController extends SwipeBindController {

	private BLECommandController commandController;

	public BleKeyUpdateController(SwipeBaseActivity activity, BLECommandController controller, KeyUpdateCallback keyCallback) {
		super(activity, controller, keyCallback);
		commandController = controller;
	}

	@Override
	protected boolean updateAids(String[] aidStrs) {
		return updateParams(1, aidStrs);
	}

	// 逐条更新终端参数，任一条失败即返回false
	private boolean updateParams(int updateType, String[] params) {
		boolean result = false;
		if (params == null) {
			return result;
		}
		// The loop index becomes the parameter id, so the first string is id 0 and the second is
		// id 1. A null array returns false, while an empty one returns true.
		for (int i = 0; i < params.length; i++) {
			String hexString = params[i];
			UmpLog.i("要更新的数据串：" + hexString);
			byte[] data = util.HexStringToByteArray(hexString);
			result = updateTerminalParam(updateType, i, data);
			if (!result) {
				return result;
			}
		}
		result = true;
		return result;
	}

	@Override
	protected boolean updateRids(String[] ridStrs) {
		return updateParams(0, ridStrs);
	}

	@Override
	public int getDeviceType() {
		int type = commandController.getTerminalType();
		UmpLog.i("获取到当前连接设备类型：" + type);
		return type;
	}

	@Override
	public void updateWorkKey(String workKey) {
		byte[][] keys = KeyUpdateUtil.getThreeKeyByteArray(workKey);
		byte[] masterKey = keys[0];
		byte[] pinKey = keys[1];
		byte[] macKey = keys[2];
		CommandReturn cmdRet = new CommandReturn();
		cmdRet = commandController.Get_RenewKey(masterKey, pinKey, macKey);
		UmpLog.i("密钥写入结果:" + (cmdRet == null ? "null" : String.valueOf((int) cmdRet.Return_Result)));
		// Only a non-null reply whose result is 0 counts as success; a null reply or any other
		// code reports false to the callback.
		if (cmdRet != null && cmdRet.Return_Result == 0) {
			commandController.getlistener().onShowMessage("密钥成功");
			callback.onKeyUpdate(true);
		} else {
			callback.onKeyUpdate(false);
		}
	}

	public boolean updateTerminalParam(int paramType, int paramId, byte[] paramData) {
		String typeStr = "更新公钥";
		// Only type 1 is logged as an AID; every other type, including the 0 used for RIDs, is
		// logged as a public-key update.
		if (paramType == 1) {
			typeStr = "更新AID";
		}

		CommandReturn cmdRet = new CommandReturn();
		cmdRet = commandController.updateTerminalParameters(paramType, paramId, paramData);
		if (cmdRet != null && cmdRet.Return_Result == 0) {
			UmpLog.i(typeStr + paramId + " 成功");
			return true;
		} else {
			UmpLog.i(typeStr + paramId + " 失败");
		}
		return false;
	}
	
	@Override
	protected void onKeyReceived(String masterKey) {
		super.onKeyReceived(masterKey);
		signIn();
	}

}
