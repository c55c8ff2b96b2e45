package com.lanvavik.watchfaces.common.companion.weather;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.CompanionRequestHandler;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the weather at the requested place, or else at the phone's last known location, from
 * the weather service at the setting bits.weather.url. Without that setting, or a location, or an
 * answer from the service, it answers that there is no weather.
 * <p>
 * The service is asked {@code GET <url>?lat=<degrees>&lon=<degrees>} and answers JSON:
 * {@code {"sunrise": s, "sunset": s, "hourly": [{"time": s, "temperature": °F, "icon": "rain"}, ...]}}
 * with times in seconds since the epoch and hourly points from the current hour on. Icons are
 * the lower-case {@link WeatherConditionCode} names with '-' for '_'.
 */
public class WeatherRequestHandler extends CompanionRequestHandler {

    private static final String TAG = WeatherRequestHandler.class.getSimpleName();

    public WeatherRequestHandler(Context context) {
        super(context, MessageMediator.WEATHER, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone's location is only needed when the request names no place. */
    @Override
    protected boolean hasPermissions(DataMap request) {
        return request.containsKey(MessageMediator.KEY_LATITUDE) || super.hasPermissions(request);
    }

    @Override
    protected void onRequest(final DataMap request, final WearableAPIHelper wearableAPIHelper) {
        final String url = System.getProperty("bits.weather.url");
        boolean atPlace = request.containsKey(MessageMediator.KEY_LATITUDE);
        Location location = atPlace ? null : ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (url == null || (!atPlace && location == null)) {
            reply(request, new DataMap(), wearableAPIHelper);
            return;
        }

        final double latitude = atPlace ? request.getDouble(MessageMediator.KEY_LATITUDE) : location.getLatitude();
        final double longitude = atPlace ? request.getDouble(MessageMediator.KEY_LONGITUDE) : location.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DataMap data = fetchWeather(url, latitude, longitude);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply(request, data, wearableAPIHelper);
                    }
                });
            }
        }).start();
    }

    private static DataMap fetchWeather(String url, double latitude, double longitude) {
        DataMap data = new DataMap();
        String forecastUrl = String.format(Locale.US, "%s?lat=%.4f&lon=%.4f", url, latitude, longitude);
        try (Reader reader = new InputStreamReader(new URL(forecastUrl).openStream(), "UTF-8")) {
            Forecast forecast = new Gson().fromJson(reader, Forecast.class);
            List<WeatherDataPoint> points = new ArrayList<>();
            for (Forecast.Hour hour : forecast.hourly) {
                points.add(new WeatherDataPoint(hour.time, hour.temperature, toConditionCode(hour.icon)));
            }
            WeatherData weatherData = new WeatherData(forecast.sunrise, forecast.sunset, points.get(0), points);
            data.putString(BitsDataKey.WEATHER_DATA.toString(), new Gson().toJson(weatherData));
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, String.format("No weather from %s: %s", forecastUrl, e));
        }
        return data;
    }

    private static WeatherConditionCode toConditionCode(String icon) {
        try {
            return WeatherConditionCode.valueOf(icon.toUpperCase(Locale.US).replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return WeatherConditionCode.UNKNOWN;
        }
    }

    /** The weather service's answer. */
    private static class Forecast {
        long sunrise;
        long sunset;
        List<Hour> hourly;

        static class Hour {
            long time;
            double temperature;
            String icon;
        }
    }
}
