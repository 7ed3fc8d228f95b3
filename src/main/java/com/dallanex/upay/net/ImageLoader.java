/*
 * Fetches images as Drawables over HTTP on a fixed pool of three threads. The pool is fed by an
 * unbounded queue, so extra loads wait rather than being rejected. loadDrawable wraps the caller's
 * listener and submits a task, while fetchDrawable does the network fetch with up to three
 * attempts.
 */
package com.dallanex.upay.net;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dallanex.upay.util.GlobalUtil;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader {
	private BlockingQueue taskQueue = new LinkedBlockingQueue();
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 5, TimeUnit.SECONDS, taskQueue, new CallerRunsPolicy());
	private Context context;
	String cacheDir;

	public ImageLoader(Context context) {
		this.context = context;
		// Mode 0 is the private mode; getDir creates the directory if it is absent.
		this.cacheDir = context.getDir("iconFile", 0).getAbsolutePath();
	}

	protected Drawable fetchDrawable(String url) {
		HttpClientHelper httpClient = null;
		HttpResponse response;
		Drawable d = null;
		int retriesLeft = 3;
		try {
			// An attempt succeeds when a Drawable with positive intrinsic width decodes. With no
			// network, a toast is shown and the loop stops, returning whatever was decoded,
			// possibly null. Any exception returns null.
			while (retriesLeft > 0) {
				httpClient = HttpClientHelper.newInstance(null, context);
				response = httpClient.execute(new HttpGet(url));
				InputStream is = response.getEntity().getContent();
				d = Drawable.createFromStream(is, "src");
				if (d != null && d.getIntrinsicWidth() > 0) {
					break;
				}
				if (!GlobalUtil.isNetAvailable(context)) {
					GlobalUtil.showToast(context, "网络错误，请检查网络设置!");
					break;
				}
				retriesLeft--;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
		return d;
	}

	public Drawable loadDrawable(final String imageUrl, final String imageName, final ImageLoadListener imageCallback) {
		ImageLoadCallback callback = new ImageLoadCallback(this, imageCallback, imageUrl);
		try {
			executor.execute(new ImageLoadTask(this, callback, imageName, imageUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns null; the image goes to the callback built around imageCallback.
		return null;
	}

} // end class ImageLoader
