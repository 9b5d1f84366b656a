// Stand-in for AMap's GeocodeSearch. AMap's cloud can't be reached, so a reverse geocode asks the
// device's Geocoder (DeviceGeocoder) for the nearest address; like the real search, the answer
// comes later on the main thread, with code 1000 on success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.DeviceGeocoder;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final int CODE_IO_EXCEPTION = 1902;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // The Geocoder lookup runs inside the posted task, so it runs on the main thread itself;
        // AMap's search does its work off the main thread and only delivers the answer there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = CODE_SUCCESS;
                try {
                    List<Address> found = DeviceGeocoder.get(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = new RegeocodeAddress(found.get(0));
                    }
                } catch (IOException e) {
                    code = CODE_IO_EXCEPTION;
                } catch (IllegalArgumentException e) {
                    code = CODE_INVALID_PARAMETER;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(code == CODE_SUCCESS ? new RegeocodeResult(address) : null, code);
                }
            }
        });
    }
}
