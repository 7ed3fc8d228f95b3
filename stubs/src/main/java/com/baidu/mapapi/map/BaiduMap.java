/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.BaiduMap（地图控制器），本工程自写，不是厂商代码。
 * 它记下应用加上的覆盖物与设置的地图状态，测试可读出。
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地图控制器
 */
public class BaiduMap {

	/** 普通地图 */
	public static final int MAP_TYPE_NORMAL = 1;

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus status = new MapStatus(null);
	private final UiSettings uiSettings = new UiSettings();

	BaiduMap() {
	}

	/** 替身不画地图，类型不影响什么 */
	public void setMapType(int type) {
	}

	/**
	 * 加一个覆盖物
	 */
	public void addOverlay(OverlayOptions options) {
		// This stub's addOverlay returns nothing, whereas the real BaiduMap.addOverlay returns the
		// Overlay it created.
		synchronized (overlays) {
			overlays.add(options);
		}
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
	 * 改变地图状态
	 */
	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	/**
	 * 当前地图状态
	 */
	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * 地图手势设置
	 */
	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
