package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.os.Looper;

/**
 * 建立子线程
 *
 */
 @SuppressLint("HandlerLeak")
 class POSManage$SubThreadLooper extends Thread {

	final POSManage posManage;

	POSManage$SubThreadLooper(POSManage posmanage) {
		super();
		posManage = posmanage;
	}
	
  	@Override
  	public void run() {
	    // prepare must come before the handler is created so it binds to this thread's Looper;
	    // handler stays unset until then.
	    Looper.prepare();
		//开启Handler传递消息
	    posManage.handler = new POSManage$SubThreadLooper$1(this);
	    Looper.loop();
  	 }
  }
