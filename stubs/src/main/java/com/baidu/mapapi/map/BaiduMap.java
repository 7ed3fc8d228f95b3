/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BaiduMap（地图控制器），本工程自写，不是厂商代码。
 * 它记下应用加上的覆盖物与地图状态（中心点、缩放级别），由 MapView 画出，测试可读出。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地图控制器
 */
public class BaiduMap {

	/** 普通地图 */
	public static final int MAP_TYPE_NORMAL = 1;

	/** 未设置时的缩放级别 */
	private static final float DEFAULT_ZOOM = 12f;

	private final MapView view;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng target;
	private float zoom = DEFAULT_ZOOM;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** 替身只有普通地图一种画法，类型不影响显示 */
	public void setMapType(int type) {
	}

	/**
	 * 加一个覆盖物并显示
	 */
	public void addOverlay(OverlayOptions options) {
		if (options == null) {
			return;
		}
		synchronized (overlays) {
			overlays.add(options);
		}
		view.postInvalidate();
	}

	/**
	 * 已加上的覆盖物（按加入顺序）
	 */
	public List<OverlayOptions> getOverlays() {
		synchronized (overlays) {
			return Collections.unmodifiableList(new ArrayList<OverlayOptions>(overlays));
		}
	}

	/**
	 * 改变地图状态：给出的中心点与缩放级别生效，未给出的保持不变
	 */
	public void setMapStatus(MapStatusUpdate update) {
		if (update == null || update.status == null) {
			return;
		}
		if (update.status.getTarget() != null) {
			target = update.status.getTarget();
		}
		if (!Float.isNaN(update.status.getZoom())) {
			zoom = update.status.getZoom();
		}
		view.postInvalidate();
	}

	/**
	 * 当前地图状态
	 */
	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	// 地图销毁时清掉覆盖物
	void clear() {
		synchronized (overlays) {
			overlays.clear();
		}
		view.postInvalidate();
	}
}
