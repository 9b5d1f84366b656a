// Stand-in for AMap's BitmapDescriptor: a marker icon, kept as the bitmap a view was drawn into or
// as the drawable resource it names (no resource: the map's default marker).
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The drawn icon, or null for a resource or the default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable resource of the icon, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
