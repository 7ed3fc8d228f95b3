/*
 * Runs queued HTTP requests on a process-wide singleton that owns one dispatcher thread and six
 * worker threads, each a HandlerThread with its own Handler. postRequest wraps form parameters in
 * a QueuedRequest and posts it to the dispatcher. The dispatcher hands it to the lowest-numbered
 * idle worker, tracked in busyMask, or reposts it a second later when all six are busy. The worker
 * runs the request, stores the body in result, and replies on the request's own Handler with what
 * 1 for success or what 0 for failure. NetOpTimes decides whether a response is delivered at all,
 * and failures are collected in pendingQueue and flagged through state.
 */
package com.dallanex.upay.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dallanex.upay.data.Constants;
import com.dallanex.upay.util.UmpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问工具类
 * 
 */
public final class HttpManager {
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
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

	/**
	 * Slot i belongs to worker i and matches bit 1<<i of busyMask; each slot is filled by that
	 * worker's init.
	 */
	Handler[] workerHandlers = new Handler[6];
	Handler dispatchHandler;
	private HttpManager(Context context) {
		this.context = context;
		// Each worker is started before init because init calls getLooper, which waits until the
		// thread's looper exists. All six are set up before the dispatcher, so every worker
		// handler is assigned before any request can be dispatched.
		for (int c = 0; c < 6; c++) {
			Downloader worker = new Downloader(this, c);
			worker.setDaemon(true);
			worker.start();
			worker.init();
		}

		Dispatcher dispatcher = new Dispatcher(this);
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
		// Usable only after the constructor has run Dispatcher.init, which assigns
		// dispatchHandler.
		dispatchHandler.sendMessage(m);
	}

	/**
	 * Blindly enqueue the request after the given delay.
	 */
	final void enqueueDelayed(QueuedRequest request, int delay) {
		Message m = Message.obtain();
		m.obj = request;
		// The delay is in milliseconds and goes through the dispatcher like a fresh request.
		dispatchHandler.sendMessageDelayed(m, delay);
	}

	public void postRequest(ArrayList nameValuePairs, int requestId, Handler handler, NetOpTimes netOpTimes) {
		QueuedRequest request = new QueuedRequest(this);
		request.requestType = QueuedRequest.requestTypeText;
		request.requestId = requestId;
		request.url = Constants.PAYURL;
		request.nameValuePairs = nameValuePairs;
		request.handler = handler;
		// The counters are copied at send time and later passed, with the shared NetOpTimes, to
		// shouldIgnore to judge this response.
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
		/**
		 * Starts at 0 and postRequest does not change it, so those requests go straight to the
		 * failure handling on error.
		 */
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

	static class Dispatcher
		extends HandlerThread
	{

		final HttpManager owner;

		public Dispatcher(HttpManager httpmanager)
		{
			super("dispatcher");
			owner = httpmanager;
		}

		/**
		 * Runs only on the dispatcher thread, so worker choices are made one at a time; workers
		 * only ever clear their own bits.
		 */
		final void dispatch(Message message)
		{
			// 1234 消息用于重置请求失败状态
			if(message.what == 1234)
				synchronized(owner)
				{
					owner.state = Integer.valueOf(0);
				}
			else
			if(owner.busyMask != 63)
			{
				int workerIndex = -1;
				// Example: busyMask 0b000101 (workers 0 and 2 busy) skips c=0, picks c=1, and the
				// mask becomes 0b000111.
				for(int c = 0; c < 6; c++)
				{
					if((owner.busyMask & (1 << c)) != 0)
						continue;
					workerIndex = c;
					break;
				}

				synchronized(owner)
				{
					// The bit is set before the message is sent, so the next dispatch already sees
					// this worker as busy.
					owner.busyMask = owner.busyMask | (1 << workerIndex);
				}
				Message workerMessage = Message.obtain();
				workerMessage.obj = message.obj;
				owner.workerHandlers[workerIndex].sendMessage(workerMessage);
			} else
			{
				Message retryMessage = Message.obtain();
				retryMessage.obj = message.obj;
				// The request cycles back through the dispatcher every second until some worker
				// bit clears.
				owner.dispatchHandler.sendMessageDelayed(retryMessage, 1000L);
			}
		}

		public void init()
		{
			owner.dispatchHandler = new DispatchHandler(this, getLooper());
		}

		static class DispatchHandler
			extends Handler
		{

			final Dispatcher dispatcher;

			@Override
			public void handleMessage(Message msg)
			{
				dispatcher.dispatch(msg);
			}

			DispatchHandler(Dispatcher dispatcher, Looper looper)
			{
				super(looper);
				this.dispatcher = dispatcher;
			}
		}
	}

	static class Downloader
		extends HandlerThread
	{

		HttpClientHelper httpClient;
		final HttpManager owner;
		int index;

		public Downloader(HttpManager httpmanager, int index)
		{
			super((new StringBuilder()).append("worker").append(index).toString());
			owner = httpmanager;
			this.index = index;
		}

		final void processRequest(HttpManager.QueuedRequest request)
		{
			HttpUriRequest actualRequest = null;
			boolean error = false;
			if(request.requestType == HttpManager.QueuedRequest.requestTypeText)
			{
				HttpPost postRequest = new HttpPost(request.url);
				try
				{
					// The form body is encoded as GBK; an encoding failure marks an error and
					// nothing is sent.
					postRequest.setEntity(new UrlEncodedFormEntity(request.nameValuePairs, "GBK"));
				}
				catch(UnsupportedEncodingException e)
				{
					error = true;
					Log.e("HttpManager", e.getMessage(), e);
				}
				actualRequest = postRequest;
			} else
			{
				// Both the GET text type and the image type use GET; any other type also reaches
				// this line and is rejected below.
				actualRequest = new HttpGet(request.url);
			}
			if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeText)
			{
				try
				{
					StringBuffer buffer = new StringBuffer();
					HttpResponse httpResponse = httpClient.execute(actualRequest);
					// A null response returns with no callback, no retry and no NetOpTimes update.
					if(httpResponse == null)
						return;
					HttpEntity entity = httpResponse.getEntity();
					String charset = EntityUtils.getContentCharSet(entity);
					// GBK is the fallback when the response declares no charset.
					charset = TextUtils.isEmpty(charset) ? "GBK" : charset;
					InputStreamReader isr = new InputStreamReader(entity.getContent(), charset);
					char chars[] = new char[1024];
					int ch;
					while((ch = isr.read(chars, 0, chars.length)) != -1)
						buffer.append(chars, 0, ch);
					request.result = buffer.toString();
					isr.close();
				}
				catch(ClientProtocolException e)
				{
					error = true;
				}
				catch(IOException e)
				{
					error = true;
				}
			} else
			if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeImage)
			{
				try
				{
					HttpResponse httpResponse = httpClient.execute(actualRequest);
					if(httpResponse == null)
						return;
					InputStream input = httpResponse.getEntity().getContent();
					// Image requests carry the file name in the first pair and the directory in
					// the second; they are joined with no separator, so the directory must end
					// with one.
					String fileName = ((BasicNameValuePair)request.nameValuePairs.get(0)).getValue();
					String dir = ((BasicNameValuePair)request.nameValuePairs.get(1)).getValue();
					File file = new File((new StringBuilder()).append(dir).append(fileName).toString());
					// An existing file is deleted first so the download replaces it.
					if(file.exists())
						file.delete();
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					byte buf[] = new byte[4096];
					int ch;
					while((ch = input.read(buf)) != -1)
						fos.write(buf, 0, ch);
					input.close();
					fos.close();
					request.result = fileName;
				}
				catch(ClientProtocolException e)
				{
					error = true;
				}
				catch(IOException e)
				{
					error = true;
				}
				finally { }
			} else
			if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeText_Get)
			{
				try
				{
					HttpEntity entity = httpClient.execute(actualRequest).getEntity();
					String charset = EntityUtils.getContentCharSet(entity);
					charset = TextUtils.isEmpty(charset) ? "GBK" : charset;
					request.result = EntityUtils.toString(entity, charset);
				}
				catch(ClientProtocolException e)
				{
					error = true;
				}
				catch(IOException e)
				{
					error = true;
				}
			} else
			{
				Log.e("HttpManager", (new StringBuilder()).append("Not defined requestType: ").append(request.requestType).toString());
				error = true;
			}
			// When NetOpTimes marks this response as ignored, nothing is delivered, retried or
			// queued.
			if(request.netOpTimes != null && request.netOpTimes.shouldIgnore(request.selfTimes, request.selfGroup))
			{
				UmpLog.i((new StringBuilder()).append("网络请求返回请求ID：").append(request.requestId).append("第").append(request.selfTimes).append("次,第").append(request.selfGroup).append("组请求不响应，最后一次编号").append(request.netOpTimes.lastNumber).toString());
				return;
			} else
			{
				UmpLog.i((new StringBuilder()).append("返回结果，则允许下一次相同").append(request.requestId).append("的请求第").append(request.selfGroup).append("组请求响应，最后一次编号").append(request.netOpTimes.lastNumber).toString());
				// The group advances before delivery, for success and failure alike.
				request.netOpTimes.nextGroup();
				if(!error)
				{
					if(request.handler != null)
						request.handler.sendMessage(request.handler.obtainMessage(1, request));
				} else
				if(request.retry > 0)
				{
					request.retry -= 1;
					// A retry goes back through the dispatcher after one second and may land on a
					// different worker.
					owner.enqueueDelayed(request, 1000);
				} else
				if(request.handler != null)
				{
					synchronized(owner)
					{
						// The first failure while state is 0 sets state to 1; later failures are
						// also added to pendingQueue and reported each time. Any other state value
						// defers the request by three seconds. A what 1234 message to the
						// dispatcher resets state to 0.
						if(owner.state.intValue() == 0)
						{
							owner.state = Integer.valueOf(1);
							owner.pendingQueue.add(request);
							request.handler.sendMessage(request.handler.obtainMessage(0, request));
						} else
						if(owner.state.intValue() == 1)
						{
							owner.pendingQueue.add(request);
							request.handler.sendMessage(request.handler.obtainMessage(0, request));
						} else
						{
							owner.enqueueDelayed(request, 3000);
						}
					}
				}
			}
		}

		public void init()
		{
			// Must run after start, since getLooper waits for the looper; each worker keeps its
			// own client.
			httpClient = HttpClientHelper.newInstance("", owner.context);
			owner.workerHandlers[index] = new RequestHandler(this, getLooper());
		}

		static class RequestHandler
			extends Handler
		{

			final Downloader downloader;

			@Override
			public void handleMessage(Message msg)
			{
				downloader.processRequest((HttpManager.QueuedRequest)msg.obj);
				synchronized(downloader.owner)
				{
					// Clearing the bit after processRequest returns frees this worker for the
					// dispatcher, including after its early returns.
					downloader.owner.busyMask = downloader.owner.busyMask & ~(1 << downloader.index);
				}
			}

			RequestHandler(Downloader downloader, Looper looper)
			{
				super(looper);
				this.downloader = downloader;
			}
		}
	}
}
