/*
 * Fetches weather at the device's current location and stores the current conditions plus one
 * chosen forecast point as a DataMap. The WeatherClient lives between onAddedToLayout and
 * onWillRemoveFromLayout. Requests start in onReadyForData and repeat on minute or hour changes
 * while permission is held. Updates are accepted only with permission and conditions data; they
 * are cached in mWeatherModel and written out through putWeatherData. The cache is rewritten
 * whenever the watch is in a non-ambient mode. Removal resets the stored weather code to -1 before
 * the client is released.
 */
package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.WeatherComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherClient;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherModel;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;

import java.util.List;

/**
 * Displays the current temperature for a given location.
 */
public class WearableWeatherComplicationRenderer
        extends WeatherComplicationRenderer
        implements WatchDataListener<WeatherModel> {

    /**
     * Null outside the layout; tryRequestingWeather and the permission getters check for this.
     */
    private WeatherClient mWeatherClient;
    /**
     * Holds the last accepted model, kept so onWatchModeChanged can write it out again.
     */
    private WeatherModel mWeatherModel;
    private final MessageMediator mMessageMediator;

    public WearableWeatherComplicationRenderer(BitsComplicationSettingsModel initialSettings,
                                               BitsRendererPlatform platform,
                                               MessageMediator messageMediator) {
        super(initialSettings, platform);
        mMessageMediator = messageMediator;
    }

    @Override
    public List<String> getRequiredWearablePermissions() {
        return (mWeatherClient != null) ?
            mWeatherClient.getRequiredWearablePermissions() : null;
    }

    @Override
    public List<String> getRequiredCompanionPermissions() {
        return (mWeatherClient != null) ?
            mWeatherClient.getRequiredCompanionPermissions() : null;
    }

    @Override
    public void onAddedToLayout() {
        super.onAddedToLayout();
        WatchDataContext watchDataContext = new WatchDataContext(getContext(),
            getSharedWearableAPIHelper().getGoogleApiClient());
        mWeatherClient = new WeatherClient(watchDataContext, this, mMessageMediator);
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();

        // Reset the stored weather code
        putIntLocal(BitsDataUri.WEATHER_DATA,
                BitsDataKey.WEATHER_CODE,
                -1,
                null);

        // Release the client once the complication is removed from the layout.

        if (mWeatherClient != null) {
            mWeatherClient.onDestroy();
            mWeatherClient = null;
        }
    }

    @Override
    public void onReadyForData() {
        super.onReadyForData();
        // The first request is sent here without a permission check, unlike the requests made on
        // later ticks.
        tryRequestingWeather();
    }

    @Override
    public void onWatchDataUpdated(WeatherModel model) {
        // Without permission, or without conditions data, the update is dropped and the cached
        // model stays as it was.
        if (model != null && hasPermission() && model.getWeatherConditionsData() != null) {

            mWeatherModel = model;

            // Store the new weather data locally
            putWeatherData(model.getWeatherConditionsData());
        }
    }

    @Override
    public void onPermissionGranted() {
        if (!hasPermission()) {
            setHasPermission(true);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }

    @Override
    public void onPermissionDenied() {
        if (hasPermission()) {
            setHasPermission(false);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }

    private void putWeatherData(WeatherData weatherData) {
        DataMap data = new DataMap();
        long sunriseTime =  weatherData.getSunriseTime();
        long sunsetTime =  weatherData.getSunsetTime();

        WeatherDataPoint currentWeather = weatherData.getCurrentConditions();
        // When current conditions are missing this stays UNKNOWN, so the forecast loop picks the
        // first point whose code is not UNKNOWN.
        WeatherConditionCode currentCode = WeatherConditionCode.UNKNOWN;
        if (currentWeather != null) {
            data.putDouble(BitsDataKey.WEATHER_TEMP.toString(), currentWeather.getTemperature());
            data.putInt(BitsDataKey.WEATHER_CODE.toString(), currentWeather.getWeatherConditionCode().ordinal());
            // The night flag compares the point's time with the sunrise and sunset of this same
            // WeatherData.
            data.putBoolean(BitsDataKey.WEATHER_ISNIGHT.toString(), isAtNight(currentWeather.getTime(), sunriseTime, sunsetTime));
            currentCode = currentWeather.getWeatherConditionCode();
        }
        List<WeatherDataPoint> forecastData = weatherData.getForecastDataPoints();
        // At least three points are needed, because indices 0 and 1 are always skipped.
        if (forecastData != null && forecastData.size() > 2) {
            //skip the first two values
            //we pick the first forecast data point that differs in weather code or the one at index 6
            for(int i = 2; (i < forecastData.size()) && (i < 7) ; i++){
                WeatherDataPoint point = forecastData.get(i);
                if(i == 6 || point.getWeatherConditionCode() != currentCode){
                    data.putLong(BitsDataKey.WEATHER_FORECAST_TIME.toString(),  point.getTime());
                    data.putDouble(BitsDataKey.WEATHER_FORECAST_TEMP.toString(), point.getTemperature());
                    data.putInt(BitsDataKey.WEATHER_FORECAST_CODE.toString(), point.getWeatherConditionCode().ordinal());
                    // Forecast points use the same sunrise and sunset values as the current
                    // conditions.
                    data.putBoolean(BitsDataKey.WEATHER_FORECAST_ISNIGHT.toString(), isAtNight(point.getTime(), sunriseTime, sunsetTime));
                    break;
                }
            }
        }

        // The whole map replaces the stored one, even when it holds no current or forecast keys.
        putDataMapLocal(BitsDataUri.WEATHER_DATA, BitsDataKey.WEATHER_DATA, data, null);
    }

    private boolean isAtNight(long time, long sunrise, long sunset){
        // Both ends are inclusive, so a time exactly at sunrise or at sunset counts as night.
        return ((time <= sunrise) || (time >= sunset));
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        // Currently we piggyback on the host watch face whether minute or hour has changed.
        boolean shouldRequestData =
                newTime.hasMinuteChanged(oldTime) ||
                        newTime.hasHourChanged(oldTime);

        // Tick requests need both the client and permission.
        if (mWeatherClient != null && hasPermission() && shouldRequestData) {
            tryRequestingWeather();
        }
    }

    private void tryRequestingWeather() {
        if (mWeatherClient != null) {
            // The client resolves the current location itself; no coordinates are passed in.
            mWeatherClient.requestWeatherDataAtCurrentLocation();
        }
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        // This break-out complication should only render temperature values when in non-ambient mode
        if (getCurrentWatchMode() != WatchMode.AMBIENT &&
                mWeatherModel != null &&
                mWeatherModel.getWeatherConditionsData() != null) {
            putWeatherData(mWeatherModel.getWeatherConditionsData());

        }
    }
}
