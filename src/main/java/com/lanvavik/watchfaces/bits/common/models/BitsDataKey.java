/*
 * Lists the string keys for watch data, grouped by feature; several groups have a container key
 * such as BATTERY_DATA or WEATHER_DATA alongside keys for single values like levels, counts, times
 * and temperatures. The string is what toString returns, so the constant name itself never appears
 * where the key is written as text.
 */
package com.lanvavik.watchfaces.bits.common.models;

public enum BitsDataKey {

    /* Battery */
    BATTERY_DATA ("battery_data"),
    BATTERY_WATCH_LEVEL ("bits_battery_watch_level"),
    BATTERY_PHONE_LEVEL ("bits_battery_phone_level"),

    /* System - mode, shape */
    SYSTEM_WATCH_MODE ("bits_system_watch_mode"),
    SYSTEM_WATCH_SHAPE ("bits_system_watch_shape"),

    /* Calendar */
    CALENDAR_EVENTS ("bits_calendar_events"),

    /* Steps */
    STEP_COUNT ("step_count"),

    /* Weather */
    WEATHER_DATA ("weather_data"),
    WEATHER_CODE ("weather_code"),
    WEATHER_ISNIGHT ("weather_isnight"),
    WEATHER_TEMP ("weather_temp"),
    WEATHER_FORECAST_TIME ("weather_forecast_time"),
    WEATHER_FORECAST_CODE ("weather_forecast_code"),
    WEATHER_FORECAST_ISNIGHT ("weather_forecast_isnight"),
    WEATHER_FORECAST_TEMP ("weather_forecast_temp"),

    /* Missed Calls */
    MISSED_CALLS_DATA ("missed_calls"),
    MISSED_CALLS_COUNT ("missed_calls_count"),
    MISSED_CALLS_CONTACT ("missed_calls_contact"),
    MISSED_CALLS_TIME ("missed_calls_time"),

    /* Unread Email */
    UNREAD_EMAIL_DATA ("unread_email_data"),
    UNREAD_EMAIL_ADDRESSES ("unread_email_addresses"),
    UNREAD_EMAIL_COUNTS ("unread_email_counts"),
    UNREAD_EMAIL_TOTAL_COUNT ("unread_email_total_count"),

    /* Timezone */
    TIME_ZONE ("time_zone"),
    TIME_ZONE_DATA ("time_zone_data"),
    TIME_ZONE_TEMP ("time_zone_temp"),

    /* Stocks */
    STOCK_QUOTE ("stock_quote");

    private final String value;

    BitsDataKey(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
