package com.dallanex.upay.net;

/**
 * 同一请求ID的网络请求计数。
 * times 为发送次数，lastNumber 为最后一次发送的编号，group 为当前响应组；
 * 一组中第一个返回的结果被处理后进入下一组，同组其它结果不再响应。
 * canceled 为取消标志，再次发送该ID的请求时清除。
 * 字段在主线程与网络线程间共享，访问均加锁。
 */
public class NetOpTimes {
	volatile int times = 0;
	volatile int group = 0;
	volatile int lastNumber = 0;
	volatile boolean canceled = false;

	public NetOpTimes() {
	}

	/**
	 * 发送一次请求：次数加一，记为最后一次编号，并清除取消标志
	 */
	synchronized void increaseTimes() {
		times++;
		lastNumber = times;
		canceled = false;
	}

	/**
	 * 当前组已有结果，进入下一组
	 */
	synchronized void nextGroup() {
		group++;
	}

	/**
	 * 返回的结果是否应被忽略：已取消、不属于当前组、或不是最后一次发送的请求
	 * @param selfTimes 请求发送时的编号
	 * @param selfGroup 请求发送时的组
	 */
	synchronized boolean shouldIgnore(int selfTimes, int selfGroup) {
		return canceled || selfGroup != group || selfTimes != lastNumber;
	}
}
