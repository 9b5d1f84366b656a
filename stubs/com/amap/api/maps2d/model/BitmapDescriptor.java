// Stand-in for AMap's BitmapDescriptor: a marker icon (the stand-in map draws no markers, so it
// keeps nothing of the icon).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
