/*
 * Shows one marker on a Baidu map and centres the view on it. startMapActivity puts the
 * coordinates and a moveable flag into the intent. onCreate reads them back, with 0 meaning no
 * coordinate. When both coordinates are non-zero, initMap draws the map at once; otherwise
 * getLocation asks UmpAppliction to locate and hands this activity to a MapLocationCallback. The
 * MapView's pause, resume and destroy calls follow the activity's own lifecycle.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;

public class DallanexMapActivity extends Activity{
	
	public final static String INTENT_LATITUDE = "latitude";
	public final static String INTENT_LONGITUDE = "longitude";
	public static final String INTENT_ISMOVEABLE="ismoveable";
	private MapView mMapView;
	private boolean needLocation = true;
	
	LocationListener mLocationListener = null;
	/**
	 * 返回经度信息
	 * @return
	 */
	public double getLongitude(){
		return longitude;
	}
	/**
	 * 返回纬度信息
	 * @return
	 */
	public double getLatitude(){
		return latitude;
	}
	/**
	 * Zero means no coordinate. startMapActivity leaves zeros out of the intent, and onCreate
	 * relocates unless both values are non-zero.
	 */
	double longitude = 0;
	double latitude = 0;//纬度
	
	/**
	 * Read only when initMap runs, so calling setMoveable afterwards does not change the gestures
	 * already set.
	 */
	private boolean isMoveable = true;
	
	/**
	 * 设置是否地图允许移动
	 * @param moveable {@code true} 移动 {@code false} 静态的
	 */
	public void setMoveable(boolean moveable){
		isMoveable = moveable;
	}
	
	private void getLocation(){
		UmpAppliction.getInstance().startLocation(new MapLocationCallback(this));
	}
	final void  initMap(double longitude,double latitude){
		BaiduMap mBaiduMap = mMapView.getMap();
		UmpLog.i( "显示地图的经纬度分别为："+longitude+":"+latitude);
		//普通地图 ,mBaiduMap是地图控制器对象
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		//不可移动时关掉拖动、缩放等手势
		mBaiduMap.getUiSettings().setAllGesturesEnabled(isMoveable);
		// LatLng takes latitude first, although this method's parameters list longitude first.
		LatLng p = new LatLng(latitude, longitude);
		
		//构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
		    .fromResource(R.drawable.map_off);
		//构建MarkerOption，用于在地图上添加Marker

		OverlayOptions  options  =  new  MarkerOptions() 
		    .position(p) 
		    .icon(bitmap); 
	
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(options); 
		// The camera is centred on the marker's point at zoom level 14.
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(p)
		.zoom(14)
		.build();
		//定义MapStatusUpdate对象，以便描述地图状况
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
		.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	/**
	 * 开启地图Activity
	 * @param activity 打开调用Activity
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public static void startMapActivity(Activity activity,double longitude,double latitude,boolean ismoveable){
		Intent it = new Intent(activity,DallanexMapActivity.class);
		// A zero coordinate is left out of the intent. For example, longitude 116.4 with latitude
		// 0 sends only the longitude, so the new screen keeps latitude 0 and locates the device
		// itself.
		if(latitude!=0){
			it.putExtra(DallanexMapActivity.INTENT_LATITUDE, latitude);
		}
		if( longitude!=0){
			it.putExtra(DallanexMapActivity.INTENT_LONGITUDE, longitude);
		}
		it.putExtra(DallanexMapActivity.INTENT_ISMOVEABLE, ismoveable);
		activity.startActivity(it);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext()); 
		setContentView(R.layout.activity_mylocation);
		Intent it = getIntent();
		if(it.hasExtra(INTENT_LATITUDE)){
			latitude = it.getDoubleExtra(INTENT_LATITUDE, 0);
		}
		if(it.hasExtra(INTENT_ISMOVEABLE)){
			isMoveable  = it.getBooleanExtra(INTENT_ISMOVEABLE, true);
		}
		if(it.hasExtra(INTENT_LONGITUDE)){
			longitude = it.getDoubleExtra(INTENT_LONGITUDE, 0);
		}
		UmpLog.i( "传入位置latitude"+latitude+" longitude"+longitude);
		// Both values must be non-zero to skip relocation, so a point lying exactly on the equator
		// or the prime meridian counts as unknown.
		if(longitude != 0&&latitude!=0){
			UmpLog.i( "不重新定位，根据传入坐标显示位置");
			needLocation = false;
		}
		
		DallanexBaseLayout.initTopTitleView(this, findViewById(R.id.mapView), "交易地点", new MapCloseClickListener(this));
        // mMapView must be assigned before initMap runs, because initMap reads the map from it.
        mMapView =(MapView) findViewById(R.id.bmapsView);
		if(!needLocation){
			initMap(longitude,latitude);
		}else{
			getLocation();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Baidu MapView needs the activity's lifecycle calls forwarded to it, so the same is
		// done in onPause and onResume.
		mMapView.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		 mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		 mMapView.onResume();
	}
	
}
