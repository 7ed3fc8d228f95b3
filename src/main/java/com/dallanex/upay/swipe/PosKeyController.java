/*
 * Updates keys and RID or AID lists on a POSManage reader. A work key goes through KeyUpdateTask
 * to PosKeyUpdateOperator. A received master key is split and written by KeyWriteTask on a new
 * thread.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.util.UmpLog;

import zenmeza.qpos.Controller.POSManage;

public class PosKeyController extends SwipeBindController {
	POSManage posManage;
	public PosKeyController(SwipeBaseActivity context,POSManage posManage,
			KeyUpdateCallback callback) {
		super(context,posManage,callback);
		this.posManage=posManage;
	}
     /**
      * Set by PosKeyUpdateOperator after the first master key fetch, so a repeated 94 or 120 fails
      * instead of fetching again.
      */
     boolean keyUpdated=false;
 
	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public void updateWorkKey(String workKey) {
		UmpLog.i("要更新的工作密钥");
		PosKeyUpdateOperator updateCallback = new PosKeyUpdateOperator(this);
		new KeyUpdateTask(this, updateCallback).execute(new String[]{workKey});
	}

	@Override
	protected boolean updateRids(String[] ridArray) {
		return sendKeyUpdate(0, ridArray);
	}
    
	/**
	 * Flag 0 sends RIDs and flag 1 sends AIDs; any other flag, or a null array, returns false. For
	 * {"A","B","C"} the string is "A|B|C", and an empty array sends "". Only reader code 0 gives
	 * true.
	 */
	private boolean sendKeyUpdate(int flag, String[] array) {
		boolean result=false;
		if (array != null) {
			StringBuffer buffer=new StringBuffer();
			if (array.length >= 1){
				buffer.append(array[0]);
			}
			for (int i = 1; i < array.length; i++) {
				buffer.append("|" + array[i]);
			}
			String aidstr=buffer.toString();
			UmpLog.i("更新时传递给刷卡器的串为：" + aidstr);
			int updateResult = -1;
			if (flag==0) {
				updateResult= posManage.upDataRID(aidstr);
			}else {
				if (1 == flag){
					updateResult=	posManage.upDataAID(aidstr);
				}
			}
			UmpLog.i("更新时，刷卡器返回的结果为：" + updateResult);
			if (updateResult==0){
				result=true;
			}
		}
		return result;
	}
	
	
	@Override
	protected void onKeyReceived(String masterKey) {
		super.onKeyReceived(masterKey);
		// A 48-character key splits into a 32-character PIN key and a 16-character track key, and
		// characters past 48 are dropped.
		if (TextUtils.isEmpty(masterKey) ||masterKey.length()<48) {//密钥串的长度至少是48个
			notifyKeyUpdateFailed();
		}else {
			String pinkey=masterKey.substring(0, 32);
			String trackKey=masterKey.substring(32,48);
			new Thread(new KeyWriteTask(this, pinkey, trackKey)).start();
		}
	}

	@Override
	protected boolean updateAids(String[] aidArray) {
		return sendKeyUpdate(1, aidArray);
	}

	
	
}
