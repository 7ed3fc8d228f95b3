/*
 * Holds default text sizes as mutable public static ints, some set inline and the rest in a static
 * initializer; StyleValues passes the ump_size_content values to TextView.setTextSize, which reads
 * them as sp.
 */
package com.dallanex.upay.layout.values;

/**
 * 不同界面控件字体的大小
*/
public class DimenValues {

	public static int ump_size_title = 18;
	public static int ump_size_content = 16;
	public static int ump_size_content_small = 14;

	public static int Dallanex_size_btn;
	public static int Dallanex_size_title;
	public static int Dallanex_size_lable;
	public static int Dallanex_size_content;
	public static int Dallanex_size_link_normal;
	public static int Dallanex_size_link_small;
	public static int Dallanex_size_procotol_normal;
	public static int Dallanex_size_procotol_small;

	static {
		Dallanex_size_btn = 16;
		Dallanex_size_title = 16;
		Dallanex_size_lable = 16;
		Dallanex_size_content = 16;
		Dallanex_size_link_normal = 16;
		Dallanex_size_link_small = 12;
		Dallanex_size_procotol_normal = 15;
		Dallanex_size_procotol_small = 12;

	}
}
