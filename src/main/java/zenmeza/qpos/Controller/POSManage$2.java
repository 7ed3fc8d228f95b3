package zenmeza.qpos.Controller;

import android.os.Handler;
import android.os.Message;

class POSManage$2 extends Handler {

	final POSManage posManage;

	POSManage$2(POSManage posmanage) {
		super();
		posManage = posmanage;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs on the thread whose Looper this handler was created on.
		posManage.dispatchEvent(msg);
	}
}
