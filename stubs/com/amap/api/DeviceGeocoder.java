// Part of the AMap stand-ins: the one android.location.Geocoder through which AMapLocationClient
// and GeocodeSearch name places (AMap's cloud can't be reached). One per application, so a test
// (or the start command) can set the device's answers on it through Robolectric's ShadowGeocoder:
// shadowOf(DeviceGeocoder.get(app)).setFromLocation(addresses).
package com.amap.api;

import android.content.Context;
import android.location.Geocoder;

public final class DeviceGeocoder {
    private static Context application;
    private static Geocoder geocoder;

    private DeviceGeocoder() {
    }

    public static synchronized Geocoder get(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || application != app) {
            application = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }
}
