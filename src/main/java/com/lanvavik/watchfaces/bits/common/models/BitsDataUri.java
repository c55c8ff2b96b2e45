/*
 * Maps each kind of watch data to a path string under /bits, which toString returns; NO_DATA has
 * no path, so its toString gives null.
 */
package com.lanvavik.watchfaces.bits.common.models;

public enum BitsDataUri {

    NO_DATA (null),
    SYSTEM_DATA ("/bits/system"),
    BATTERY_DATA ("/bits/battery"),
    CALENDAR_DATA ("/bits/calendar"),
    STEP_DATA ("/bits/steps"),
    DATE_DATA ("/bits/date"),
    WEATHER_DATA ("/bits/weather"),
    MISSED_CALLS_DATA ("/bits/calls"),
    TIME_ZONE_DATA ("/bits/timezone"),
    EMAIL_DATA ("/bits/email"),
    STOCKS_DATA ("/bits/stocks");

    private final String value;

    BitsDataUri(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
