/*
 * Location SDK callback. It copies each non-null fix into the application's current latitude and
 * longitude, notifies any pending LocationReadyListener, then stops location updates.
 */
package com.dallanex.upay;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dallanex.upay.util.UmpLog;

/**
 * 程序实现的定位监听类..
 */
public class LocationReceiver implements BDLocationListener {

    public LocationReceiver(UmpAppliction app) {
        this.app = app;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            UmpLog.i("定位时的返回码：" + location.getLocType());
            app.latitude_current = location.getLatitude();
            app.longitude_current = location.getLongitude();
            String locationDesc = String.format("sd您当前的位置:\r\n纬度:%f\r\n经度:%f",
                    app.latitude_current, app.longitude_current);
            UmpLog.i("收到定结果" + locationDesc);
            if (app.listener != null) {
                app.listener.onLocationReady();
                // The listener is cleared after it fires, so a later fix cannot call it again. Set
                // a new listener before requesting another location.
                app.listener = null;
            }
            // Stopping after the first non-null result makes each request one-shot. A null result
            // leaves updates running so the next callback can try again.
            app.stopLocation();
        } else {
            UmpLog.i("目前还未定位到！");
        }
    }

    final UmpAppliction app;

}
