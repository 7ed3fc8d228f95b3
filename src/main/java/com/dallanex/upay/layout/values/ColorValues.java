/*
 * Holds default ARGB color ints in public static fields that a static initializer fills when the
 * class loads; StyleValues reads the white and black entries when styling text.
 */
package com.dallanex.upay.layout.values;

import android.graphics.Color;

/** 
 * 系列控件的颜色值默认值
 */
public class ColorValues {

	/**
	 * Fields are not final, so any code may reassign them, and every later read, such as in
	 * StyleValues.setTextStyle, sees the new value.
	 */
	public static int ump_color_white;
	public static int ump_color_black;
	public static int ump_color_green;
	public static int ump_color_blue;
	public static int ump_color_yellow;
	public static int ump_color_gray;
	public static int ump_color_transparent;
	public static int ump_color_red;

	public static int Dallanex_color_bound_gray;
	public static int Dallanex_color_title;
	public static int Dallanex_color_lable;
	public static int Dallanex_color_content;
	public static int Dallanex_color_link;
	public static int Dallanex_color_btn;
	public static int Dallanex_color_succtext;
	public static int Dallanex_color_errortext;
	
	static {
		ump_color_white = Color.WHITE;
		ump_color_black = Color.BLACK;
		// Colors without a Color constant are written as raw ARGB ints.
		ump_color_green = -10781180;
		ump_color_blue = -16682287;
		ump_color_yellow = -37888;
		ump_color_gray = 1442840575;
		ump_color_transparent = Color.TRANSPARENT;
		ump_color_red = -1175279;

		Dallanex_color_bound_gray = Color.GRAY;
		Dallanex_color_title = Color.GRAY;
		Dallanex_color_lable = Color.BLACK;
		Dallanex_color_content = Color.GRAY;
		Dallanex_color_link = Color.BLUE;
		Dallanex_color_btn = Color.WHITE;
		Dallanex_color_succtext = -15821056;
		Dallanex_color_errortext = Color.RED;
	}
}
