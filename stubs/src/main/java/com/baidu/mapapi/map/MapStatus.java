/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapStatus（地图状态：中心点与缩放级别），本工程自写。
 * 替身不画地图，只记中心点。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图状态
 */
public class MapStatus {

	private final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}

	/** 中心点，未设置为 null */
	public LatLng getTarget() {
		return target;
	}

	/**
	 * 地图状态构造器
	 */
	public static class Builder {
		private LatLng target;

		public Builder target(LatLng t) {
			target = t;
			return this;
		}

		/** 缩放级别只影响画图，替身不用 */
		public Builder zoom(float z) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target);
		}
	}
}
