// Stand-in for AMap's UiSettings: the map's control settings (the stand-in draws no controls).
package com.amap.api.maps2d;

public final class UiSettings {
    private int zoomPosition;

    UiSettings() {
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }
}
