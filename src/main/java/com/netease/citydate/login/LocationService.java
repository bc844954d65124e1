/*
 * Gets one location fix and sends its coordinates to the server. locateAndReport returns silently
 * unless both coarse and fine location permissions are granted. It then stops and restarts the
 * shared locator and registers a listener. The first non-null fix is posted by reportLocation
 * through a NetConnector, with no progress dialog.
 */
package com.netease.citydate.login;

import android.Manifest;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LocationUtil;
import com.netease.citydate.util.PermissionUtil;

public class LocationService {

    public void locateAndReport() {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationUtil.stop();
        LocationUtil.start(Global.context);
        run();
    }

    /**
     * 请求地址数据.
     */
    private void run() {
        LocationUtil.addListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation locationBean) {
                // A null fix is ignored and the listener stays registered, so it waits for the
                // next callback.
                if (locationBean == null) return;
                // Removing itself first makes the listener one-shot, so later fixes are not
                // reported.
                LocationUtil.removeListener(this);
                reportLocation(locationBean.getLatitude(), locationBean.getLongitude());
            }
        });
    }

    /**
     * 上报坐标.
     */
    public void reportLocation(double latitude, double longitude) {
        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.accessLocationUrl);
        request.setBizType(BizType.APPACCESSLOCATION);
        request.setRequestHttpType(HttpMethod2.Get);
        request.addParameter("latitude", String.valueOf(latitude));
        request.addParameter("longitude", String.valueOf(longitude));
        // A null context skips the progress dialog. The plain Handler does nothing with the
        // result, so the report is fire-and-forget.
        NetConnector netConnector = new NetConnector(null, new Handler(), request);
        netConnector.execute();
    }
}
