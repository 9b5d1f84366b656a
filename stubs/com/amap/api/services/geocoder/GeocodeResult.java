// Stand-in for AMap's GeocodeResult (address to point). The app never geocodes forward, so
// GeocodeSearch never makes one; it exists for OnGeocodeSearchListener's signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
