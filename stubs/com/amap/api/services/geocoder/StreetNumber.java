// Stand-in for AMap's StreetNumber: the street and house number of a reverse-geocoded point.
package com.amap.api.services.geocoder;

import java.io.Serializable;

public class StreetNumber implements Serializable {
    private final String street;
    private final String number;

    public StreetNumber(String street, String number) {
        this.street = street;
        this.number = number;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }
}
