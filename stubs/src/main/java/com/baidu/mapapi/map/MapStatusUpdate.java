/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdate（地图状态的变更），本工程自写。
 */
package com.baidu.mapapi.map;

/**
 * 地图状态的变更：设为给定的状态
 */
public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
