/*
 * Keeps views in the order they were added and skips nulls. getViews returns the stored list
 * itself, so any changes a caller makes to it are shared.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * 收集控件的容器
 * 
 */
public class ViewCollector {

	private ArrayList views = new ArrayList();

	public ViewCollector(Activity activity) {

	}

	public ArrayList getViews() {
		return views;
	}

	public void addView(View view) {
		if (view != null) {
			views.add(view);
		}
	}

	public int getViewCount() {
		return getViews().size();
	}
}
