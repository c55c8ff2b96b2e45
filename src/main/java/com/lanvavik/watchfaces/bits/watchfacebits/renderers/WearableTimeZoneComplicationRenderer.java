/*
 * Fetches current weather for the zone coordinates held by the base class and stores the
 * temperature locally. The WeatherClient lives from onAddedToLayout until onWillRemoveFromLayout.
 * onSettingsChanged compares the zone coordinates with those last requested; if either has moved
 * by more than 0.01, it drops the cached model, clears the stored data and forces a new request.
 * Minute or hour ticks then repeat the request unforced. Updates merge into mModel, and the
 * current temperature is written as a DataMap both on each update and whenever the watch is in a
 * non-ambient mode.
 */
package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.TimeZoneComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherClient;
import com.lanvavik.watchfaces.common.wearable.data.weather.WeatherModel;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;
import com.lanvavik.watchfaces.common.weather.WeatherRequestType;

import java.util.List;

/**
 * Displays the current temperature for a given coordinate.
 */
public class WearableTimeZoneComplicationRenderer
        extends TimeZoneComplicationRenderer
        implements WatchDataListener<WeatherModel> {

    /**
     * The first non-null update becomes the model; later updates only replace its conditions data.
     * It is reset to null whenever the coordinates change.
     */
    private WeatherModel mModel;
    private WeatherClient mWeatherClient;
    /**
     * These are the coordinates last used for a request, starting at 0. requestTimeZoneWeather
     * treats 0 on either axis as unset.
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    private final MessageMediator mMessageMediator;

    public WearableTimeZoneComplicationRenderer(BitsComplicationSettingsModel settings,
                                                BitsRendererPlatform rendererPlatform,
                                                MessageMediator messageMediator) {
        super(settings, rendererPlatform);

        mModel = null;
        mCurrentLatitude = 0;
        mCurrentLongitude = 0;
        mMessageMediator = messageMediator;
    }

    @Override
    public List<String> getRequiredWearablePermissions() {
        // This renderer reports no required permissions on either device.
        return null;
    }

    @Override
    public List<String> getRequiredCompanionPermissions() {
        return null;
    }

    @Override
    public void onAddedToLayout() {
        super.onAddedToLayout();

        WatchDataContext watchDataContext = new WatchDataContext(getContext(),
                getSharedWearableAPIHelper().getGoogleApiClient());
        // No request is made here; the first one comes from a settings change or a later time
        // tick.
        mWeatherClient = new WeatherClient(watchDataContext, this, mMessageMediator);
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();

        // Release the client once the complication is removed from the layout.

        if (mWeatherClient != null) {
            mWeatherClient.onDestroy();
            mWeatherClient = null;
        }
    }

    @Override
    public void onSettingsChanged(BitsComplicationSettingsModel settings) {
        super.onSettingsChanged(settings);

        // The threshold is 0.01 on either axis. A latitude moving from 59.91 to 59.93 (a
        // difference of 0.02) triggers a refetch, but 59.91 to 59.915 does not. Because both
        // fields start at 0, the first settings with non-zero coordinates always trigger.
        if ((Math.abs(mCurrentLatitude - mZoneLatitude) > .01)
                || (Math.abs(mCurrentLongitude - mZoneLongitude) > .01)) {

            mCurrentLatitude = mZoneLatitude;
            mCurrentLongitude = mZoneLongitude;

            // Dropping the model first means the next update replaces it whole, instead of merging
            // into data from the old location.
            mModel = null;
            // Writing a null map removes the temperature stored for the previous coordinates while
            // the new request is pending.
            clearTimeZoneWeatherData();
            requestTimeZoneWeather(true);
        }
    }

    @Override
    public void onWatchDataUpdated(WeatherModel model) {
        if (model != null) {
            // Here the cached model takes only the new conditions data, and only when that data is
            // non-null; an update without conditions leaves the previous data in place.
            if (mModel == null) {
                mModel = model;
            } else if (model.getWeatherConditionsData() != null) {
                mModel.setWeatherConditionsData(model.getWeatherConditionsData());
            }

            // If current conditions have come through, store them locally

            if (mModel.getWeatherConditionsData() != null &&
                    mModel.getWeatherConditionsData().getCurrentConditions() != null) {
                putTimeZoneWeatherData(mModel.getWeatherConditionsData().getCurrentConditions());
            }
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

    private void clearTimeZoneWeatherData() {
        // Passing null as the map is how the stored time-zone data is cleared.
        putDataMapLocal(BitsDataUri.TIME_ZONE_DATA,
                BitsDataKey.TIME_ZONE_DATA,
                null,
                null);
    }

    private void putTimeZoneWeatherData(WeatherDataPoint weatherDataPoint) {

        // A null point is ignored, which also covers onWatchModeChanged passing in missing current
        // conditions.
        if (weatherDataPoint != null) {
            DataMap weatherData = new DataMap();
            // Only the temperature goes into the map, under the TIME_ZONE_TEMP key.
            weatherData.putDouble(BitsDataKey.TIME_ZONE_TEMP.toString(),
                    weatherDataPoint.getTemperature());
            putDataMapLocal(BitsDataUri.TIME_ZONE_DATA,
                    BitsDataKey.TIME_ZONE_DATA,
                    weatherData,
                    null);
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newWatchFaceTime) {
        super.onTimeChanged(oldTime, newWatchFaceTime);

        if (newWatchFaceTime.hasMinuteChanged(oldTime) ||
                newWatchFaceTime.hasHourChanged(oldTime)) {
            // Ticks pass false, unlike the forced request made after the coordinates change.
            requestTimeZoneWeather(false);
        }
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        // This break-out complication should only render temperature values when in non-ambient mode

        if (getCurrentWatchMode() != WatchMode.AMBIENT &&
                mModel != null &&
                mModel.getWeatherConditionsData() != null) {
            // Rewrites the cached temperature whenever the watch is not in ambient mode.
            putTimeZoneWeatherData(mModel.getWeatherConditionsData().getCurrentConditions());
        }
    }

    private void requestTimeZoneWeather(boolean forceRequest) {
        // A zone whose latitude or longitude is exactly 0 is never requested, and nothing is
        // requested before the client exists.
        if (mWeatherClient != null && mCurrentLongitude != 0 && mCurrentLatitude != 0) {
            mWeatherClient.requestWeatherData(WeatherRequestType.CURRENT,
                    mCurrentLatitude, mCurrentLongitude, forceRequest);
        }
    }
}
