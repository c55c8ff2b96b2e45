package com.lanvavik.watchfaces.common.weather;

/**
 * The weather at one time: time in seconds since the epoch, temperature in Fahrenheit.
 */
public class WeatherDataPoint {

    private long mTime;
    private double mTemperature;
    /** The {@link WeatherConditionCode} ordinal. */
    private int mCode;

    public WeatherDataPoint(long time, double temperature, WeatherConditionCode code) {
        mTime = time;
        mTemperature = temperature;
        mCode = code.ordinal();
    }

    public long getTime() {
        return mTime;
    }

    public double getTemperature() {
        return mTemperature;
    }

    public WeatherConditionCode getWeatherConditionCode() {
        return WeatherConditionCode.values()[mCode];
    }
}
