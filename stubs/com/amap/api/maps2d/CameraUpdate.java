// Stand-in for AMap's CameraUpdate: one change of the camera, made by CameraUpdateFactory.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this change, with the zoom kept within the map's levels. */
    CameraPosition applyTo(CameraPosition current, float minZoom, float maxZoom) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? Math.max(minZoom, Math.min(maxZoom, zoom)) : current.zoom;
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}
