/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapStatus（地图状态：中心点与缩放级别），本工程自写。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图状态
 */
public class MapStatus {

	private final LatLng target;
	private final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** 中心点，未设置为 null */
	public LatLng getTarget() {
		return target;
	}

	/** 缩放级别，未设置为 NaN */
	public float getZoom() {
		return zoom;
	}

	/**
	 * 地图状态构造器
	 */
	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng t) {
			target = t;
			return this;
		}

		public Builder zoom(float z) {
			zoom = z;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
