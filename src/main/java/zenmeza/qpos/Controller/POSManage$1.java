package zenmeza.qpos.Controller;

import android.os.Message;

class POSManage$1 implements Event {

	final POSManage posManage;

	POSManage$1(POSManage posmanage) {
		super();
		posManage = posmanage;
	}

	@Override
	public void setEvent(int eventId, Object data) {
		// Events from any thread go through the handler; the shared lock serialises sending.
		synchronized (POSManage.eventLock) {
			Message msg = Message.obtain();
			msg.what = eventId;
			msg.obj = data;
			posManage.handler.sendMessage(msg);
		}
	}
}
