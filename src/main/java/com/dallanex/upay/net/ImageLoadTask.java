/*
 * Runs on a worker thread. It decodes the file named imageName from the loader's cache directory
 * if that file exists, otherwise fetches imageUrl through the loader, and then passes the result
 * to the callback.
 */
package com.dallanex.upay.net;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 图片加载任务（在线程池中执行）：先读缓存目录中的同名文件，没有则从网络下载
 */
class ImageLoadTask implements Runnable {
	final ImageLoader loader;
	final ImageLoadCallback callback;
	final String imageName;
	final String imageUrl;

	ImageLoadTask(ImageLoader loader, ImageLoadCallback callback, String imageName, String imageUrl) {
		this.loader = loader;
		this.callback = callback;
		this.imageName = imageName;
		this.imageUrl = imageUrl;
	}

	@Override
	public void run() {
		Drawable drawable = null;
		if (imageName != null && imageName.length() > 0) {
			File cached = new File(loader.cacheDir, imageName);
			if (cached.isFile()) {
				drawable = Drawable.createFromPath(cached.getAbsolutePath());
			}
		}
		// This check also covers a cached file that failed to decode, because createFromPath
		// returns null in that case.
		if (drawable == null && imageUrl != null) {
			drawable = loader.fetchDrawable(imageUrl);
		}
		// Runs even when both sources gave nothing, so the listener still hears of the failure
		// through a null drawable.
		callback.onLoaded(drawable);
	}
}
