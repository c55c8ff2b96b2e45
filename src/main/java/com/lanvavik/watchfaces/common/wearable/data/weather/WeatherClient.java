/*
 * Builds weather requests for the phone and turns each answer's data into a WeatherModel. A
 * request either carries no keys, so the phone uses its own location, or carries latitude and
 * longitude as doubles; both go through the inherited request for the weather kind fixed in the
 * constructor. Coarse location is declared as the phone permission this kind needs, and toModel
 * parses the weather JSON found under the weather-data key with Gson.
 */
package com.lanvavik.watchfaces.common.wearable.data.weather;

import android.Manifest;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.wearable.data.CompanionDataClient;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherRequestType;

import java.util.Collections;
import java.util.List;

/**
 * Asks the phone for the weather, where it is or at a given place, and hands each answer on as a
 * {@link WeatherModel}.
 */
public class WeatherClient extends CompanionDataClient<WeatherModel> {

    public WeatherClient(WatchDataContext watchDataContext, WatchDataListener<WeatherModel> listener,
                         MessageMediator messageMediator) {
        super(MessageMediator.WEATHER, listener, messageMediator);
    }

    /** The phone's location, for the weather where it is. */
    @Override
    public List<String> getRequiredCompanionPermissions() {
        return Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestWeatherDataAtCurrentLocation() {
        // An empty map has no coordinates, which the weather kind reads as the phone's location;
        // this call passes true, so it is never skipped as a repeat of a recent equal request.
        request(new DataMap(), true);
    }

    public void requestWeatherData(WeatherRequestType type, double latitude, double longitude, boolean forceRequest) {
        DataMap request = new DataMap();
        request.putDouble(MessageMediator.KEY_LATITUDE, latitude);
        request.putDouble(MessageMediator.KEY_LONGITUDE, longitude);
        request(request, forceRequest);
    }

    @Override
    protected WeatherModel toModel(DataMap data) {
        String json = data.getString(BitsDataKey.WEATHER_DATA.toString());
        // A missing weather string gives null from getString, and Gson then returns null, so the
        // model carries no conditions.
        return new WeatherModel(new Gson().fromJson(json, WeatherData.class));
    }
}
