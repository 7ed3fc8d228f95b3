/*
 * Static helpers that build fresh LinearLayout and RelativeLayout parameter objects for common
 * width/height pairs. They also look up this app's resource IDs by name at runtime. Every ID
 * lookup goes through getResID, which passes the app's own package name to
 * Resources.getIdentifier, so only this package's resources are searched.
 */
package com.dallanex.upay.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 类说明: 按名称取资源 ID，及常用布局参数
 * L_ 为 LinearLayout 参数，R_ 为 RelativeLayout 参数；后两个字母依次为宽、高，
 * F 为 MATCH_PARENT，W 为 WRAP_CONTENT
 */
public class Utils {
	private static final int F = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int W = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Each call returns a new object, so a caller can set margins or rules on it without touching
	 * other views.
	 */
	public static LinearLayout.LayoutParams L_FF() {
		return new LinearLayout.LayoutParams(F, F);
	}

	public static LinearLayout.LayoutParams L_FW() {
		return new LinearLayout.LayoutParams(F, W);
	}

	public static LinearLayout.LayoutParams L_WW() {
		return new LinearLayout.LayoutParams(W, W);
	}

	public static RelativeLayout.LayoutParams R_FF() {
		return new RelativeLayout.LayoutParams(F, F);
	}

	public static RelativeLayout.LayoutParams R_FW() {
		return new RelativeLayout.LayoutParams(F, W);
	}

	public static RelativeLayout.LayoutParams R_WW() {
		return new RelativeLayout.LayoutParams(W, W);
	}

	/**
	 * For example, getDrawableID(context, "icon") resolves the drawable named icon, or returns 0
	 * if there is none.
	 */
	public static int getDrawableID(Context context, String name) {
		return getResID(context, name, "drawable");
	}

	public static int getIdID(Context context, String name) {
		return getResID(context, name, "id");
	}

	public static int getLayoutID(Context context, String name) {
		return getResID(context, name, "layout");
	}

	public static int getStringID(Context context, String name) {
		return getResID(context, name, "string");
	}

	public static int getColorID(Context context, String name) {
		return getResID(context, name, "color");
	}

	/**
	 * 按名称和类型取本应用的资源 ID，找不到或参数为空时返回 0
	 */
	private static int getResID(Context context, String name, String type) {
		// Guards return 0 for null or empty input. That matches what getIdentifier returns for an
		// unknown name, so callers test for 0 in both cases.
		if (context == null || name == null || name.length() == 0) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
