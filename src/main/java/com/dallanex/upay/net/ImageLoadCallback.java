/*
 * Posts an image load result to the main thread and hands it, with the URL it was requested for,
 * to the listener. Without a listener the result is dropped.
 */
package com.dallanex.upay.net;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 把 ImageLoadTask 的结果转到主线程交给 ImageLoadListener
 */
class ImageLoadCallback {
	final ImageLoadListener listener;
	final String imageUrl;
	/**
	 * The Handler is bound to the main looper when this object is built, so onLoaded may be called
	 * from any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	ImageLoadCallback(ImageLoader loader, ImageLoadListener listener, String imageUrl) {
		this.listener = listener;
		this.imageUrl = imageUrl;
	}

	void onLoaded(final Drawable drawable) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.imageLoaded(drawable, imageUrl);
			}
		});
	}
}
