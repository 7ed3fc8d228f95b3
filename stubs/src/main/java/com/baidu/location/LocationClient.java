/*
 * 替身说明：代替百度定位 SDK 的 com.baidu.location.LocationClient（定位客户端），本工程自写，不是厂商代码。
 * 它报告系统的位置：读 android.location.LocationManager 的最近位置（GPS 或网络，取较新的一个；
 * 测试里用 Robolectric 的 ShadowLocationManager 设置），在主线程交给登记的 BDLocationListener。
 * start() 后定位一次，requestLocation() 再要一次；扫描间隔不小于 1000 毫秒时按间隔重复，直到 stop()。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位客户端
 */
public class LocationClient {

	private final Context context;
	private final CopyOnWriteArrayList<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(location);
			}
			int span = option.getScanSpan();
			if (started && span >= 1000) {
				main.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.addIfAbsent(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void setLocOption(LocationClientOption o) {
		option = o == null ? new LocationClientOption() : o;
	}

	/**
	 * 开始定位：稍后在主线程报告第一次结果
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		main.post(locateTask);
	}

	/**
	 * 请求一次定位
	 * @return 0 已发起；1 客户端未 start
	 */
	public int requestLocation() {
		// Only 0 or 1 comes back in this stub; the real SDK's requestLocation can also return 2
		// when no listener is registered and 6 when requests come too often.
		if (!started) {
			return 1;
		}
		main.removeCallbacks(locateTask);
		main.post(locateTask);
		return 0;
	}

	/**
	 * 停止定位，未报告的结果不再报告
	 */
	public void stop() {
		started = false;
		main.removeCallbacks(locateTask);
	}

	// 取 GPS 与网络位置中较新的一个；都没有时报告定位失败
	private BDLocation locate() {
		Location best = null;
		int type = BDLocation.LOC_FAILED;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			int[] types = { BDLocation.LOC_GPS, BDLocation.LOC_NETWORK };
			for (int i = 0; i < providers.length; i++) {
				Location l;
				try {
					l = lm.getLastKnownLocation(providers[i]);
				} catch (RuntimeException e) {
					// 没有定位权限或没有该定位方式
					l = null;
				}
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
					type = types[i];
				}
			}
		}
		if (best == null) {
			return new BDLocation(type, 0, 0);
		}
		return new BDLocation(type, best.getLatitude(), best.getLongitude());
	}
}
