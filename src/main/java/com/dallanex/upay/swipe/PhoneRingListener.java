package com.dallanex.upay.swipe;

import android.content.Context;
import android.content.Intent;

/**
 * 来电铃声监听
 */

public interface PhoneRingListener {
	/**
	 * 来电铃声处理方法
	 * @param context
	 * @param intent
	 */
	public void phoneRing(Context context, Intent intent);
}
