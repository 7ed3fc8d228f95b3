/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdateFactory（地图状态变更工厂），本工程自写。
 */
package com.baidu.mapapi.map;

/**
 * 地图状态变更工厂
 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
