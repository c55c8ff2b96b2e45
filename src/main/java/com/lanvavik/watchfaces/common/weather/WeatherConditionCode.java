package com.lanvavik.watchfaces.common.weather;

/**
 * Weather conditions. They travel and are stored as ordinals, so new constants go at the end.
 */
public enum WeatherConditionCode {
    UNKNOWN,
    CLEAR_DAY,
    CLEAR_NIGHT,
    RAIN,
    SNOW,
    SLEET,
    WIND,
    FOG,
    CLOUDY,
    PARTLY_CLOUDY_DAY,
    PARTLY_CLOUDY_NIGHT
}
