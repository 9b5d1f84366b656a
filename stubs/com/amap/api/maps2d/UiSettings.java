// Stand-in for AMap's UiSettings: the map's control settings (the stand-in draws no controls).
package com.amap.api.maps2d;

public final class UiSettings {

    UiSettings() {
    }

    /** Where the zoom buttons go; the stand-in draws none. */
    public void setZoomPosition(int position) {
    }
}
