/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptor（覆盖物图标），本工程自写。
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * 覆盖物图标
 */
public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
