package com.lanvavik.watchfaces.common.wearable.data.weather;

import com.lanvavik.watchfaces.common.weather.WeatherData;

/**
 * A weather answer: the conditions, or null when the phone has no weather.
 */
public class WeatherModel {

    private WeatherData mWeatherConditionsData;

    public WeatherModel(WeatherData weatherConditionsData) {
        mWeatherConditionsData = weatherConditionsData;
    }

    public WeatherData getWeatherConditionsData() {
        return mWeatherConditionsData;
    }

    public void setWeatherConditionsData(WeatherData weatherConditionsData) {
        mWeatherConditionsData = weatherConditionsData;
    }
}
