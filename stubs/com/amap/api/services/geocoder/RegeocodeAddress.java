// Stand-in for AMap's RegeocodeAddress: the address of a point, filled from an
// android.location.Address found by Android's Geocoder. Missing parts are "" as in AMap's answers;
// it travels between screens as an intent extra.
package com.amap.api.services.geocoder;

import android.location.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress implements Serializable {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final ArrayList<RegeocodeRoad> roads = new ArrayList<>();
    private final StreetNumber streetNumber;

    public RegeocodeAddress(Address place) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
            lines.append(place.getAddressLine(i));
        }
        formatAddress = lines.toString();
        province = orEmpty(place.getAdminArea());
        city = orEmpty(place.getLocality());
        district = orEmpty(place.getSubLocality());
        // Android's Address has no township level
        township = "";
        if (place.getThoroughfare() != null) {
            roads.add(new RegeocodeRoad(place.getThoroughfare()));
        }
        streetNumber = new StreetNumber(orEmpty(place.getSubThoroughfare()));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
