/*
 * Request and result codes for single and multiple city picking, and the intent extra key "city",
 * which FilterActivity reuses for its result.
 */
package com.elsatro.service.ui.city;

/**
 * 城市选择常量
 */
public class CityConstant {
    public static final int REQUEST_CITY = 10000;
    public static final int RESULT_CITY = 10010;
    public static final int REQUEST_CITY_MULTY = 10001;
    public static final int RESULT_CITY_MULTY = 10011;

    public static final String CITY_CODE = "city";
}
