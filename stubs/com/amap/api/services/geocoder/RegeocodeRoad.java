// Stand-in for AMap's RegeocodeRoad: a road near a reverse-geocoded point.
package com.amap.api.services.geocoder;

import java.io.Serializable;

public class RegeocodeRoad implements Serializable {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
