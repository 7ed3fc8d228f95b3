/*
 * 替身说明：代替百度地图 SDK 的 com.baidu.mapapi.map.OverlayOptions（覆盖物参数的基类），本工程自写。
 */
package com.baidu.mapapi.map;

/**
 * 覆盖物参数
 */
public abstract class OverlayOptions {
}
