package com.netease.citydate.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.b_2;
import com.baidu.location.c_2;
import com.baidu.location.d_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static, app-wide holder for one location client. Listeners sit in a CopyOnWriteArrayList so add
 * and remove may run while a fix is being delivered.
 */
public class LocationUtil {
    private static b_2 locationListener;
    private static c_2 lastLocation;
    private static List<d_2> listeners = new CopyOnWriteArrayList<>();
    public static volatile com.baidu.location.f locationClient;

    /**
     * Drops the client, its listener and the cached fix so a later start builds new ones.
     * Registered d_2 listeners are kept.
     */
    public static void stop() {
        if (locationClient != null) {
            locationClient.b(locationListener);
            locationClient.d();
        }
        locationClient = null;
        locationListener = null;
        lastLocation = null;
    }

    public static void start(final Context context) {
        // No-op while a client exists; call stop first to rebuild it.
        if (locationClient != null) {
            return;
        }

        // The application context keeps the static client from holding an Activity.
        locationClient = new com.baidu.location.f(context.getApplicationContext());
        locationListener = new b_2() {
            @Override
            public void a(c_2 location) {
                // A null location or a throwing listener is swallowed here, and listeners after a
                // throwing one miss this fix.
                try {
                    lastLocation = location;
                    Log.i("LocationUtils", "onReceiveLocation " + lastLocation.f() + " " + lastLocation.e());
                    for (d_2 listener : listeners) {
                        listener.a(location);
                    }
                } catch (Exception e) {

                }
            }
        };

        locationClient.a(locationListener);
        configureClient();
        locationClient.c();
    }

    /**
     * With no client, or b() false, the listener is only queued. With a valid cached fix it gets
     * that fix at once and is not queued. Otherwise a() is called and the listener queued. Null is
     * never queued.
     */
    public static void addListener(d_2 listener) {
        if (locationClient == null || !locationClient.b()) {
            if (listener == null) {
                return;
            }
        } else if (isValidLocation(lastLocation) && listener != null) {
            listener.a(lastLocation);
            return;
        } else {
            locationClient.a();
            if (listener == null) {
                return;
            }
        }

        listeners.add(listener);
    }

    public static boolean isEqual(double a, double b) {
        double eposi = 0.00000001;
        if (Math.abs(a - b) < eposi) {
            return true;
        }

        return false;
    }

    /**
     * Either coordinate within 1e-8 of Double.MIN_VALUE counts as invalid, which in effect means
     * near zero: a latitude of 0.000000005 is rejected.
     */
    public static boolean isValidLocation(c_2 location) {
        if (location == null) {
            return false;
        }

        if (isEqual(location.e(), Double.MIN_VALUE)) {
            return false;
        }

        if (isEqual(location.f(), Double.MIN_VALUE)) {
            return false;
        }

        return true;
    }

    public static void removeListener(d_2 listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 设置LocationClient参数
     */
    private static void configureClient() {
        com.baidu.location.g option = new com.baidu.location.g();
        option.a(com.baidu.location.g.a_2.Battery_Saving);
        option.e(false);
        option.b(false);
        option.a("bd09ll");
        option.a(true);
        option.d(false);
        option.a(10 * 60 * 1000);
        option.c();
        // start calls this after registering the listener and before locationClient.c().
        locationClient.a(option);
    }
}
