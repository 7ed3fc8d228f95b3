package com.dallanex.upay.util;

import android.content.Context;

/**
 * 类说明: dp 与像素换算
 */
public class DipPixChange {

	/**
	 * 方    法：dip2px
	 * 功能说明：dp 转为像素（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
