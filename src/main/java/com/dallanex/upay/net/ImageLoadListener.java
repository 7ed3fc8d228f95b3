/*
 * Receives each loaded image together with the URL that was requested for it.
 */
package com.dallanex.upay.net;

import android.graphics.drawable.Drawable;

/**
 * 图片加载完成回调，在主线程中执行；加载失败时 imageDrawable 为 null
 */
public interface ImageLoadListener {
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
