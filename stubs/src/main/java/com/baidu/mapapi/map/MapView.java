/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapView（地图控件），本工程自写，不是厂商代码。
 * 普通的 android.view.View：持有一个 BaiduMap，以当前中心点与缩放级别（Web 墨卡托投影）
 * 在纯色底上画出标注点图标；不加载地图瓦片。须先调用 SDKInitializer.initialize。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图控件
 */
public class MapView extends View {

	private static final int BACKGROUND = Color.rgb(0xED, 0xE8, 0xDF);

	private final BaiduMap map;
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SDKInitializer.getContext() == null) {
			throw new IllegalStateException("请先调用 SDKInitializer.initialize");
		}
		map = new BaiduMap(this);
		markerPaint.setColor(Color.RED);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * 页面暂停：停止绘制地图
	 */
	public void onPause() {
		paused = true;
	}

	/**
	 * 页面恢复：恢复绘制
	 */
	public void onResume() {
		paused = false;
		invalidate();
	}

	/**
	 * 页面销毁：释放地图，清掉覆盖物
	 */
	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	// Web 墨卡托：经度、纬度换成 [0,1) 的平面坐标
	private static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND);
		if (paused || destroyed) {
			return;
		}
		MapStatus status = map.getMapStatus();
		LatLng center = status.getTarget();
		for (OverlayOptions o : map.getOverlays()) {
			if (center == null && o instanceof MarkerOptions) {
				center = ((MarkerOptions) o).getPosition();
			}
		}
		if (center == null) {
			return;
		}
		double scale = 256 * Math.pow(2, status.getZoom());
		double cx = mercatorX(center.longitude) * scale;
		double cy = mercatorY(center.latitude) * scale;
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (OverlayOptions o : map.getOverlays()) {
			if (!(o instanceof MarkerOptions) || ((MarkerOptions) o).getPosition() == null) {
				continue;
			}
			MarkerOptions m = (MarkerOptions) o;
			float x = (float) (mercatorX(m.getPosition().longitude) * scale - cx) + getWidth() / 2f;
			float y = (float) (mercatorY(m.getPosition().latitude) * scale - cy) + getHeight() / 2f;
			Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
			if (icon != null) {
				// 图标底边中点对准位置
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
			} else {
				canvas.drawCircle(x, y, radius, markerPaint);
			}
		}
	}
}
