/*
 * Maps a weather condition code to a drawable resource ID, picking the low-bit variant when the
 * flag is set; a code without a case keeps the not-found icon chosen before the switch.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;

/**
 * Helper for weather icons
 */
public class WeatherComplicationHelper {

    /**
     * The flag is unboxed and the code is switched on directly, so a null for either throws
     * NullPointerException.
     */
    public static int getWeatherIconForCode(final WeatherConditionCode code, final Boolean isLowBitScreenBurn) {
        int drawableId;

        // Preset fallback, returned unchanged when the code matches no case below.
        if (isLowBitScreenBurn) {
            drawableId = R.drawable.weather_notfound_lowbit;
        } else {
            drawableId = R.drawable.weather_notfound;
        }

        // Ten codes have icons; each case tests the flag again because every code has its own pair
        // of drawables, then breaks so no later case overwrites the choice.
        switch (code) {
            case CLEAR_DAY:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_sunny_lowbit;
                } else {
                    drawableId = R.drawable.weather_sunny;
                }
                break;
            case CLEAR_NIGHT:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_clear_night_lowbit;
                } else {
                    drawableId = R.drawable.weather_clear_night;
                }
                break;
            case RAIN:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_rain_lowbit;
                } else {
                    drawableId = R.drawable.weather_rain;
                }
                break;
            case SNOW:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_snow_lowbit;
                } else {
                    drawableId = R.drawable.weather_snow;
                }
                break;
            case SLEET:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_sleet_lowbit;
                } else {
                    drawableId = R.drawable.weather_sleet;
                }
                break;
            case WIND:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_windy_lowbit;
                } else {
                    drawableId = R.drawable.weather_windy;
                }
                break;
            case FOG:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_fog_lowbit;
                } else {
                    drawableId = R.drawable.weather_fog;
                }
                break;
            case CLOUDY:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_cloudy_lowbit;
                } else {
                    drawableId = R.drawable.weather_cloudy;
                }
                break;
            case PARTLY_CLOUDY_DAY:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_partly_cloudy_day_lowbit;
                } else {
                    drawableId = R.drawable.weather_partly_cloudy_day;
                }
                break;
            case PARTLY_CLOUDY_NIGHT:
                if (isLowBitScreenBurn) {
                    drawableId = R.drawable.weather_partly_cloudy_night_lowbit;
                } else {
                    drawableId = R.drawable.weather_partly_cloudy_night;
                }
                break;
        }

        return drawableId;
    }
}
