package com.lanvavik.watchfaces.common.weather;

import java.util.List;

/**
 * Current conditions and the hourly forecast from the current hour on, with the day's sunrise
 * and sunset in seconds since the epoch.
 */
public class WeatherData {

    private long mSunriseTime;
    private long mSunsetTime;
    private WeatherDataPoint mCurrentConditions;
    private List<WeatherDataPoint> mForecastDataPoints;

    public WeatherData(long sunriseTime, long sunsetTime, WeatherDataPoint currentConditions,
                       List<WeatherDataPoint> forecastDataPoints) {
        mSunriseTime = sunriseTime;
        mSunsetTime = sunsetTime;
        mCurrentConditions = currentConditions;
        mForecastDataPoints = forecastDataPoints;
    }

    public long getSunriseTime() {
        return mSunriseTime;
    }

    public long getSunsetTime() {
        return mSunsetTime;
    }

    public WeatherDataPoint getCurrentConditions() {
        return mCurrentConditions;
    }

    public List<WeatherDataPoint> getForecastDataPoints() {
        return mForecastDataPoints;
    }
}
