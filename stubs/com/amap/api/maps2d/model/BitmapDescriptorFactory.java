// Stand-in for AMap's BitmapDescriptorFactory: makes marker icons.
package com.amap.api.maps2d.model;

import android.view.View;

/**
 * Every icon is empty: resource ids and views are ignored, unlike AMap, which renders them into
 * bitmaps.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
