/*
 * 替身：扫码用的摄像头（代替真实的摄像头硬件及其预览回调）。
 * 真机上摄像头打开后不断把预览帧送给回调；这里由运行方（测试）调用 putFrame 把一帧图像交给当前打开的摄像头，
 * 帧的格式与预览帧相同：前 width*height 个字节是亮度（Y）平面。
 */
package printerdevice;

import android.graphics.Bitmap;

/**
 * 类说明: 摄像头替身，同一时间只能被一个使用者打开
 */
public class ScanCamera {

	/**
	 * 预览帧回调
	 */
	public interface PreviewCallback {
		/**
		 * @param data 帧数据，前 width*height 个字节为亮度
		 */
		void onPreviewFrame(byte[] data, int width, int height);
	}

	private static ScanCamera opened;
	private PreviewCallback callback;

	private ScanCamera() {
	}

	/**
	 * 打开摄像头；已被占用时返回 null
	 */
	public static synchronized ScanCamera open() {
		if (opened != null) {
			return null;
		}
		opened = new ScanCamera();
		return opened;
	}

	public void setPreviewCallback(PreviewCallback callback) {
		synchronized (ScanCamera.class) {
			this.callback = callback;
		}
	}

	/**
	 * 释放摄像头
	 */
	public void release() {
		synchronized (ScanCamera.class) {
			callback = null;
			if (opened == this) {
				opened = null;
			}
		}
	}

	/**
	 * 把一帧亮度数据交给打开的摄像头，在调用者线程上回调；没有打开的摄像头或没有回调时返回 false
	 */
	public static boolean putFrame(byte[] luminance, int width, int height) {
		PreviewCallback cb;
		synchronized (ScanCamera.class) {
			cb = opened == null ? null : opened.callback;
		}
		if (cb == null) {
			return false;
		}
		cb.onPreviewFrame(luminance, width, height);
		return true;
	}

	/**
	 * 把一幅图像当作一帧交给打开的摄像头（先换算成亮度）
	 */
	public static boolean putFrame(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] luminance = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xFF;
			int g = (pixels[i] >> 8) & 0xFF;
			int b = pixels[i] & 0xFF;
			// 常用的整数亮度公式 Y = (77R + 150G + 29B) / 256
			luminance[i] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
		}
		return putFrame(luminance, width, height);
	}
}
