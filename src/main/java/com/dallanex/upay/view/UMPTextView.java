/*
 * A TextView that always reports itself as focused and ignores focus changes, so behaviour that
 * depends on focus, such as marquee scrolling, stays active.
 */
package com.dallanex.upay.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * ClassName: UMPTextView 
 * Description: 默认获得焦点的自定义textView
 */
public class UMPTextView extends TextView {

	public UMPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isFocused() {
		return true;

	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {

	}

}
