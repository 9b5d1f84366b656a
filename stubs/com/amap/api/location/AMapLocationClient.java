// Stand-in for AMap's AMapLocationClient. AMap's cloud can't be reached, so a fix is the device's
// newest last-known location from Android's LocationManager (the providers the option's mode
// allows), and its address and city come from the device's Geocoder (DeviceGeocoder). Like the
// real client, the result arrives later on the main thread; each startLocation() delivers one.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.DeviceGeocoder;

import java.io.IOException;
import java.util.List;

/**
 * Delivers fixes through the deliver runnable on the main looper: startLocation keeps at most one
 * run pending, and because started is checked when it runs, stopLocation or onDestroy before then
 * drops the fix, so no listener call follows a stop.
 */
public class AMapLocationClient {
    private static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // The first SecurityException from any provider ends the whole search with code 12,
            // even if an earlier provider already gave a fix.
            for (String provider : option.providers()) {
                Location last;
                try {
                    last = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException e) {
                    continue; // the device has no such provider
                }
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            return failed(ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (best == null) {
            return failed(ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败,设备没有可用的位置");
        }
        AMapLocation location = new AMapLocation(best);
        try {
            List<Address> found = DeviceGeocoder.get(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address place = found.get(0);
                location.address = addressLines(place);
                location.city = orEmpty(place.getLocality());
                location.poiName = orEmpty(place.getFeatureName());
            }
        } catch (IOException | IllegalArgumentException e) {
            // the fix stands without place names, as when AMap returns no address
        }
        return location;
    }

    private static AMapLocation failed(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = code;
        location.errorInfo = info;
        return location;
    }

    private static String addressLines(Address place) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
            text.append(place.getAddressLine(i));
        }
        return text.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
