/*
 * Maps four style codes to a text color and size and applies them to a TextView, taking the values
 * from ColorValues and DimenValues.
 */
package com.dallanex.upay.layout.values;

import android.widget.TextView;

/**
 * 
 *
 * 系列控件分格 
	共4种样式 
	1 ump_contentWhite					--> 正常的白色文本内容
	2 ump_contentBlack					--> 正常的黑色文本内容
	3 ump_contentWhite_small 			--> 白色文本内容（文字较小）
	4 ump_contentBlack_small 			--> 黑色文本内容（文字较小）
 * 
 *
 */
public class StyleValues {
	public final static int ump_contentWhite = 1;
	public final static int ump_contentBlack = 2;
	public final static int ump_contentWhite_small = 3;
	public final static int ump_contentBlack_small = 4;
	/**
	 * Values are read at call time, so reassigned ColorValues or DimenValues fields take effect on
	 * the next call; e.g. ump_contentBlack_small gives black at 14 sp. Any other code hits default
	 * and leaves target unchanged.
	 */
	public static void setTextStyle(int style,TextView target){
		switch (style) {
		case ump_contentWhite:
			target.setTextColor(ColorValues.ump_color_white);
			target.setTextSize(DimenValues.ump_size_content);
			break;

		case ump_contentBlack:
			target.setTextColor(ColorValues.ump_color_black);
			target.setTextSize(DimenValues.ump_size_content);
			break;
		case ump_contentWhite_small:
			target.setTextColor(ColorValues.ump_color_white);
			target.setTextSize(DimenValues.ump_size_content_small);
			break;
		case ump_contentBlack_small:
			target.setTextColor(ColorValues.ump_color_black);
			target.setTextSize(DimenValues.ump_size_content_small);
			break;

		default:
			break;
		}
	}
}
