// Stand-in for AMap's Marker: a point drawn on an AMap, made by AMap.addMarker. It remembers its
// options; the map it belongs to shows its info window and drops it when removed.
package com.amap.api.maps2d.model;

public final class Marker {

    /** The map side of a marker (AMap implements it). */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Host host;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private LatLng position;
    private String snippet;
    private boolean removed;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void showInfoWindow() {
        if (!removed) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.onMarkerRemoved(this);
        }
    }
}
