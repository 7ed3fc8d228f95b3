package com.dallanex.upay.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.data.Constants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 网络访问工具类
 * 
 */
public final class HttpManager {
	private static HttpManager instance;
	Context context;

	/**
	 * 请求失败后暂存的请求队列。
	 */
	Queue pendingQueue = new LinkedList();

	/**
	 * 请求失败状态：0 正常，1 已有请求失败。
	 */
	Integer state = 0;

	// 每一位对应一个工作线程，置位表示该线程正忙
	volatile int busyMask = 0;

	Handler[] workerHandlers = new Handler[6];
	Handler dispatchHandler;
	private HttpManager(Context context) {
		this.context = context;
		for (int c = 0; c < 6; c++) {
			HttpManager$Downloader worker = new HttpManager$Downloader(this, c);
			worker.setDaemon(true);
			worker.start();
			worker.init();
		}

		HttpManager$Dispatcher dispatcher = new HttpManager$Dispatcher(this);
		dispatcher.setDaemon(true);
		dispatcher.start();
		dispatcher.init();
	}

	public static HttpManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpManager(context);
		}
		return instance;
	}

	/**
	 * Hands the request to the dispatcher thread.
	 */
	private void enqueue(QueuedRequest request) {
		Message m = Message.obtain();
		m.obj = request;
		dispatchHandler.sendMessage(m);
	}

	/**
	 * Blindly enqueue the request after the given delay.
	 */
	final void enqueueDelayed(QueuedRequest request, int delay) {
		Message m = Message.obtain();
		m.obj = request;
		dispatchHandler.sendMessageDelayed(m, delay);
	}

	public void postRequest(ArrayList nameValuePairs, int requestId, Handler handler, NetOpTimes netOpTimes) {
		QueuedRequest request = new QueuedRequest(this);
		request.requestType = QueuedRequest.requestTypeText;
		request.requestId = requestId;
		request.url = Constants.PAYURL;
		request.nameValuePairs = nameValuePairs;
		request.handler = handler;
		request.selfTimes = netOpTimes.times;
		request.netOpTimes = netOpTimes;
		request.selfGroup = netOpTimes.group;
		enqueue(request);
	}

	/**
	 * 排队等待发送的网络请求
	 */
	public static class QueuedRequest
	{

		public static final int requestTypeText = 1;
		public static final int requestTypeText_Get = 2;
		public static final int requestTypeImage = 3;
		final HttpManager owner;
		public String packageName;
		public int applicationId;
		public Object result;
		public String url;
		public int requestType;
		public ArrayList nameValuePairs;
		public Handler handler;
		public int requestId;
		public int retry;
		public NetOpTimes netOpTimes;
		public int selfTimes;
		public int selfGroup;

		public QueuedRequest(HttpManager httpmanager)
		{
			owner = httpmanager;
			retry = 0;
		}
	}
}
