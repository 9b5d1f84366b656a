// Stand-in for AMap's MarkerOptions: what a new marker looks like and where it goes.
package com.amap.api.maps2d.model;

/**
 * Holds only icon, position and z-index; AMap's also sets title and snippet.
 */
public final class MarkerOptions {
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
    private LatLng position;
    private float zIndex;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }
}
