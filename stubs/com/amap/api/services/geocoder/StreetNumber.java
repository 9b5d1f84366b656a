// Stand-in for AMap's StreetNumber: the house number of a reverse-geocoded point.
package com.amap.api.services.geocoder;

import java.io.Serializable;

public class StreetNumber implements Serializable {
    private final String number;

    public StreetNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
