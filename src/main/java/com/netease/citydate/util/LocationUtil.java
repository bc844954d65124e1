/*
 * Keeps one app-wide Baidu LocationClient and fans its fixes out to registered BDLocationListener
 * callbacks. start builds the client and attaches an internal listener that caches each fix in
 * lastLocation and forwards it. It then applies options and starts the client, and stop tears
 * these down. addListener either answers at once from the cached fix or queues the listener,
 * asking for a fresh fix while the client runs. All state is static, so every caller shares one
 * client, one cache and one listener list.
 */
package com.netease.citydate.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationUtil {
    private static BDAbstractLocationListener locationListener;
    private static BDLocation lastLocation;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a fix is being delivered
     * without disturbing the loop over them.
     */
    private static List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    public static volatile LocationClient locationClient;

    /**
     * Drops the client, its listener and the cached fix so a later start builds new ones.
     * Registered BDLocationListener listeners are kept.
     */
    public static void stop() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = null;
        locationListener = null;
        lastLocation = null;
    }

    public static void start(final Context context) {
        // Calling start again while a client exists does nothing; call stop first to build a new
        // one.
        if (locationClient != null) {
            return;
        }

        locationClient = new LocationClient(context.getApplicationContext());
        locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                try {
                    // A null fix is still stored, then the log call throws and the catch swallows
                    // it, so no listener is told. An exception from one listener also ends
                    // delivery to the listeners after it.
                    lastLocation = location;
                    Log.i("LocationUtils", "onReceiveLocation " + lastLocation.getLongitude() + " " + lastLocation.getLatitude());
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                } catch (Exception e) {

                }
            }
        };

        locationClient.registerLocationListener(locationListener);
        configureClient();
        locationClient.start();
    }

    /**
     * With no client, or isStarted() false, the listener is only queued. With a valid cached fix it gets
     * that fix at once and is not queued. Otherwise requestLocation() is called and the listener queued. Null is
     * never queued.
     */
    public static void addListener(BDLocationListener listener) {
        if (locationClient == null || !locationClient.isStarted()) {
            if (listener == null) {
                return;
            }
        } else if (isValidLocation(lastLocation) && listener != null) {
            listener.onReceiveLocation(lastLocation);
            return;
        } else {
            locationClient.requestLocation();
            if (listener == null) {
                return;
            }
        }

        listeners.add(listener);
    }

    public static boolean isEqual(double a, double b) {
        // Tolerance of 1e-8; values closer than that count as equal.
        double eposi = 0.00000001;
        if (Math.abs(a - b) < eposi) {
            return true;
        }

        return false;
    }

    public static boolean isValidLocation(BDLocation location) {
        if (location == null) {
            return false;
        }

        // Double.MIN_VALUE is about 4.9e-324, so within the tolerance this rejects any latitude
        // near zero, for example 0.0 or 0.000000005.
        if (isEqual(location.getLatitude(), Double.MIN_VALUE)) {
            return false;
        }

        if (isEqual(location.getLongitude(), Double.MIN_VALUE)) {
            return false;
        }

        return true;
    }

    public static void removeListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 设置LocationClient参数
     */
    private static void configureClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setLocationNotify(false);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(false);
        // 10 * 60 * 1000 = 600000 ms, a repeat interval of ten minutes.
        option.setScanSpan(10 * 60 * 1000);
        option.disableCache();
        // start calls this after registering the listener and before locationClient.start().
        locationClient.setLocOption(option);
    }
}
