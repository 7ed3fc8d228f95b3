package zenmeza.qpos.Controller;

import android.os.Handler;
import android.os.Message;

/**
 * 子线程的消息处理器，将消息转交POSManage
 *
 */
  class POSManage$SubThreadLooper$1 extends Handler {
    final POSManage$SubThreadLooper looper;

	POSManage$SubThreadLooper$1(
			POSManage$SubThreadLooper subthreadlooper) {
		super();
		looper = subthreadlooper;
	}

	
    @Override
    public void handleMessage(Message msg) {
    	// dispatchEvent runs on the SubThreadLooper thread, not the main thread.
    	looper.posManage.dispatchEvent(msg);
    }
  }
