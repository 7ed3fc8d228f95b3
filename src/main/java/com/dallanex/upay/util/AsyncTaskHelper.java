/*
 * Forwards an AsyncTask's background result to a UIThreadOperator callback. The callback's
 * runAfter is called from onPostExecute, which AsyncTask runs on the main thread.
 */
package com.dallanex.upay.util;

import android.os.AsyncTask;

public abstract class AsyncTaskHelper extends AsyncTask {

	private UIThreadOperator operator;
	
	public AsyncTaskHelper(UIThreadOperator operator){
		this.operator = operator;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		operator.runAfter(result);
	}

	/**
	 * UI线程运行接口，在主线程中执行
	 *
	 */
	public interface UIThreadOperator {
		public abstract void runAfter(Object result);
	}

}
