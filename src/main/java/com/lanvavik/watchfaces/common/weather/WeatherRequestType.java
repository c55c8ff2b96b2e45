package com.lanvavik.watchfaces.common.weather;

/**
 * What weather a request asks for: the current conditions, with the hourly forecast.
 */
public enum WeatherRequestType {
    CURRENT
}
