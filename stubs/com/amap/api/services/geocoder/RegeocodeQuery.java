// Stand-in for AMap's RegeocodeQuery: the point to name (the search radius and coordinate type
// are for AMap's cloud search, which the stand-in doesn't make).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
