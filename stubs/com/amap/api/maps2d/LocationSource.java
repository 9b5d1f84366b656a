// Stand-in for AMap's LocationSource: what feeds the map's my-location layer. The map calls
// activate() when the layer is enabled and deactivate() when it is disabled or the map goes away.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
