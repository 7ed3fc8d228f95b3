/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptorFactory（图标工厂），本工程自写。
 * 用 SDKInitializer.initialize 时的 Context 加载资源图片。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

/**
 * 图标工厂
 */
public class BitmapDescriptorFactory {

	/**
	 * 用资源图片做图标；资源不存在时返回 null
	 */
	public static BitmapDescriptor fromResource(int resId) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			throw new IllegalStateException("请先调用 SDKInitializer.initialize");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			// 不是位图的资源（如 XML 图形）画成位图
			Drawable d;
			try {
				d = context.getResources().getDrawable(resId, context.getTheme());
			} catch (RuntimeException e) {
				return null;
			}
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
		}
		return new BitmapDescriptor(bitmap);
	}
}
