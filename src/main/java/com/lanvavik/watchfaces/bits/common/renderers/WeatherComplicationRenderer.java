/*
 * Renders a weather complication into the inherited offscreen canvas: a condition icon and a
 * temperature, plus, at XXL size only, a second forecast column with "Now" and forecast-time
 * labels. Sizes are defined against a 320px spec, and applyLayoutProperties picks one row of the
 * per-size tables by layout size and scales it to the display. Weather DataMaps, settings,
 * watch-mode and permission callbacks update fields and then rebuild the canvas through
 * updateOffscreenCanvas. The shared mXXLHorizontalOffset places the current weather on one side of
 * center and the forecast on the other by flipping its sign.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.wnafee.vector.compat.VectorDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WeatherComplicationRenderer extends ExtendedTapComplicationRenderer {

    private static final int TEXT_COLOR = 0xFFFFFFFF;

    // Sizes are given relative to a 320px design spec and scaled to the screen.
    private static final float SPEC_SIZE = 320f;
    /**
     * Subtracted from half the degree-sign width so the temperature digits sit slightly off exact
     * centering; scaled like every other spec value.
     */
    private static final float VISUAL_ALIGNMENT_OFFSET = 3f;
    private static final float TIME_TEXT_SIZE = 18f;
    private static final float TIME_TEXT_OFFSET = 38f;
    /**
     * Half of the 0–255 alpha range, so the XXL time labels draw at roughly half opacity.
     */
    private static final int XXL_TEXT_ALPHA = 127;
    private static final float XXL_HORIZONTAL_OFFSET = 40f;

    //@formatter:off
    private static final float[][] ICON_SIZES = {
        {31f, 47f}, // XXL
        {31f, 47f}, // XL & L
        {22f, 33f}, // M
        {15f, 22f}, // S
        {0f, 0f} // XS
    };

    /**
     * Each entry adds half the row's column-1 size, e.g. XXL is -15 + 47 * 0.5 = 8.5 spec px, so
     * drawIcon's later subtraction of half the icon height leaves the icon's center at the stated
     * offset.
     */
    private static final float[] ICON_Y_OFFSETS = {
        -15f      + (ICON_SIZES[0][1] * 0.5f), // XXL
        -1f       + (ICON_SIZES[0][1] * 0.5f), // XL & L
        -6f       + (ICON_SIZES[2][1] * 0.5f), // M
        2f        + (ICON_SIZES[3][1] * 0.5f), // S
        0f
    };

    private static final String[] TYPEFACES = {
        "sans-serif-light", // XXL
        "sans-serif-light", // XL & L
        "sans-serif",       // M
        "sans-serif",       // S
        "sans-serif"        // XS
    };

    private static final float[] TEXT_SIZES = {
        42f, // XXL
        42f, // XL & L
        30f, // M
        30f, // S
        30f  // XS
    };

    /**
     * Baseline distance below the surface center for the temperature text, so larger sizes push
     * the text further below the icon.
     */
    private static final float[] TEXT_OFFSETS = {
        51f, // XXL
        35f, // XL & L
        26f, // M
        20f, // S
        10f  // XS
    };
    //@formatter:on

    private final Paint mTemperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context mContext;

    private double mTemp;
    private double mForecastTemp;

    /**
     * Starts at SPEC_SIZE so getScreenValue returns unscaled spec values until
     * applyLayoutProperties supplies the real size.
     */
    private float mScreenSize;

    private String mNoPermissionText;
    private String mNoDataText;
    private String mSettingsDataKey;
    private String mFahrenheitKey;
    private String mTimeTextNow;

    private float mTextOffset;
    private float mIconWidth;
    private float mIconHeight;
    private float mIconYOffset;
    private float mTimeTextOffset;
    private float mXXLHorizontalOffset;
    private float mVisualAlignmentOffset;

    private WeatherConditionCode mWeatherConditionCode;
    private Date mForecastDate;
    private WeatherConditionCode mForecastConditionCode;
    private String mPermissionName;
    private SimpleDateFormat mTimeFormat12;
    private SimpleDateFormat mTimeFormat24;
    private VectorDrawable mNoPermissionDrawable;

    /**
     * Every layout-dependent field starts at zero. The canvas is drawn only when a layout, data,
     * settings, mode or permission callback calls updateOffscreenCanvas.
     */
    public WeatherComplicationRenderer(BitsComplicationSettingsModel settings, BitsRendererPlatform rendererPlatform) {
        super(settings, rendererPlatform);

        mScreenSize = SPEC_SIZE;

        mTextOffset = 0f;
        mIconWidth = 0f;
        mIconHeight = 0f;
        mIconYOffset = 0f;
        mTimeTextOffset = 0f;
        mXXLHorizontalOffset = 0f;
        mVisualAlignmentOffset = 0f;

        mWeatherConditionCode = WeatherConditionCode.UNKNOWN;
        mForecastDate = new Date();
        mForecastConditionCode = WeatherConditionCode.UNKNOWN;

        mPermissionName = "";
        // "h a" yields labels like "3 PM" and "HH:mm" yields "15:00". The time zone is fixed to
        // the default at construction.
        mTimeFormat12 = new SimpleDateFormat("h a");
        mTimeFormat24 = new SimpleDateFormat("HH:mm");

        mContext = rendererPlatform.getResourceContext(this);

        // Both the no-permission and no-data cases show the same dash string in place of a number.
        mNoPermissionText = rendererPlatform.getResourceContext(this).getString(R.string.double_em_dash);
        mNoDataText = rendererPlatform.getResourceContext(this).getString(R.string.double_em_dash);
        mSettingsDataKey = rendererPlatform.getResourceContext(this).getString(R.string.weather_complication_settings_data_key_units);
        mFahrenheitKey = rendererPlatform.getResourceContext(this).getString(R.string.weather_complication_settings_fahrenheit);
        mPermissionName = getContext().getString(R.string.weather_complication_permission_name);

        mTemperaturePaint.setTextAlign(Paint.Align.CENTER);
        mTemperaturePaint.setColor(TEXT_COLOR);

        mTimeTextNow = getContext().getString(R.string.weather_complication_xxl_current_weather_title);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mTimePaint.setColor(TEXT_COLOR);
        mTimePaint.setAlpha(XXL_TEXT_ALPHA);

        mTimeFormat12.setTimeZone(TimeZone.getDefault());
        mTimeFormat24.setTimeZone(TimeZone.getDefault());

        mNoPermissionDrawable = VectorDrawable.getDrawable(rendererPlatform.getResourceContext(this), R.drawable.no_location_icon);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.WEATHER_DATA;
    }

    /**
     * Linear scaling from the 320px spec, e.g. a 42f text size on a 400px surface becomes 42 / 320
     * * 400 = 52.5px.
     */
    private float getScreenValue(float specValue) {
        return ((specValue / SPEC_SIZE) * mScreenSize);
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        mScreenSize = displaySurfaceSize;

        int index = 0;
        switch (complicationLayoutSize) {
            case XXL:
                index = 0;
                // The time paint is sized only for XXL, the only size that draws the time labels.
                mTimePaint.setTextSize(getScreenValue(TIME_TEXT_SIZE));
                mTimeTextOffset = getScreenValue(TIME_TEXT_OFFSET);
                break;
            case L:
            case XL:
                index = 1;
                break;
            case M:
                index = 2;
                break;
            case S:
                index = 3;
                break;
            case XS:
                index = 4;
                break;
        }

        mIconHeight = getScreenValue(ICON_SIZES[index][0]);
        mIconWidth = getScreenValue(ICON_SIZES[index][1]);
        mIconYOffset = getScreenValue(ICON_Y_OFFSETS[index]);

        mTemperaturePaint.setTextSize(getScreenValue(TEXT_SIZES[index]));
        mTemperaturePaint.setTypeface(Typeface.create(TYPEFACES[index], Typeface.NORMAL));
        mTextOffset = getScreenValue(TEXT_OFFSETS[index]);

        // Non-zero only for XXL, which shifts the current weather left of center. Every other size
        // stays centered.
        mXXLHorizontalOffset = (index == 0) ? getScreenValue(XXL_HORIZONTAL_OFFSET) : 0f;
        mVisualAlignmentOffset = getScreenValue(VISUAL_ALIGNMENT_OFFSET);

        updateOffscreenCanvas();
    }

    /**
     * Clears to fully transparent first, so nothing from the previous state survives a redraw.
     */
    private void updateOffscreenCanvas() {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Only XXL gets the dedicated no-permission view. Smaller sizes still draw the icon and
        // fall back to the dash text inside drawTemperatureText.
        if (!hasPermission() && mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawNoPermissionXxlState(mCanvas, mNoPermissionDrawable, mPermissionName);
        } else {
            if (mIconWidth > 0 && mIconHeight > 0) {
                drawIcon(mCanvas, false);
            }
            drawTemperatureText(mCanvas, false);

            if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
                drawForecast();
            }
        }
    }

    /**
     * The low-bit and burn-in modes request the helper's alternate icon variant. A missing vector
     * resource is logged and the icon is skipped, so the temperature still draws.
     */
    private void drawIcon(Canvas canvas, boolean forecast) {
        try {
            boolean lowBit = getCurrentWatchMode() == WatchMode.LOW_BIT || getCurrentWatchMode() == WatchMode.LOW_BIT_BURN_IN || getCurrentWatchMode() == WatchMode.BURN_IN;
            int resourceId = WeatherComplicationHelper.getWeatherIconForCode(forecast ? mForecastConditionCode : mWeatherConditionCode, lowBit);
            VectorDrawable icon = VectorDrawable.getDrawable(mContext, resourceId);

            if (icon != null) {
                // The icon is drawn as a square using the larger of the two spec dimensions, e.g.
                // 47 for XXL.
                float iconSize = Math.max(mIconWidth, mIconHeight);
                icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
                drawIcon(canvas, icon);
            }
        } catch (Resources.NotFoundException nfe) {
            String error = String.format("Failed to load vector resource: %s", nfe.toString());
            Log.d(TAG, error);
        }
    }

    private void drawIcon(Canvas canvas, VectorDrawable icon) {
        // The icon is centered horizontally, then shifted by the XXL offset, whose sign decides
        // whether it lands left or right of center.
        float x = mRenderSurfaceCenter.x - (icon.getBounds().width() * 0.5f) - mXXLHorizontalOffset;
        float y = mRenderSurfaceCenter.y - mIconYOffset - (icon.getBounds().height() * 0.5f);

        canvas.save();
        canvas.translate(x, y);
        icon.draw(canvas);
        canvas.restore();
    }

    /**
     * Shows the dash text when permission is missing or the condition code is UNKNOWN. Otherwise
     * it shows a rounded temperature, converted when the unit setting is not the Fahrenheit key.
     */
    private void drawTemperatureText(Canvas canvas, boolean forecast) {
        WeatherConditionCode weatherConditionCode = forecast ? mForecastConditionCode : mWeatherConditionCode;

        String temperatureValueText;
        if (!hasPermission()) {
            temperatureValueText = mNoPermissionText;
        } else if (weatherConditionCode == WeatherConditionCode.UNKNOWN) {
            temperatureValueText = mNoDataText;
        } else {
            // With no stored unit setting, the Fahrenheit key itself is the default, so the value
            // is shown unconverted.
            String temperatureUnit = getSettingsModel().getSettings().getString(mSettingsDataKey, mFahrenheitKey);
            int temperatureValue;
            if (temperatureUnit.contains(mFahrenheitKey)) {
                temperatureValue = (int) Math.round(forecast ? mForecastTemp : mTemp);
            } else {
                // Converts from the stored value, e.g. 72 becomes (72 - 32) * 5 / 9 = 22.2, which
                // rounds to 22.
                temperatureValue = (int) Math.round(((forecast ? mForecastTemp : mTemp) - 32) * 5 / 9);
            }
            temperatureValueText = String.format("%d", temperatureValue);
        }

        String tempDisplayString = String.format("%s°", temperatureValueText);

        // Width of the degree sign alone, found by measuring the string with and without it.
        float degreeSymbolWidth = mTemperaturePaint.measureText(tempDisplayString) - mTemperaturePaint.measureText(temperatureValueText);
        // With CENTER alignment, shifting right by half the degree width puts the digits
        // themselves at center, less the visual alignment nudge.
        float degreeSymbolAlignmentOffset = (degreeSymbolWidth / 2f) - mVisualAlignmentOffset;

        canvas.drawText(tempDisplayString, mRenderSurfaceCenter.x + degreeSymbolAlignmentOffset - mXXLHorizontalOffset, mRenderSurfaceCenter.y + mTextOffset, mTemperaturePaint);
    }

    /**
     * Draws the "Now" label on the current-weather side, then negates the offset so the forecast
     * icon, temperature and time draw on the mirrored side. The second negation restores the
     * offset, so the next redraw starts from the same state.
     */
    private void drawForecast() {
        // Draw "Now"
        mCanvas.drawText(mTimeTextNow, mRenderSurfaceCenter.x - mXXLHorizontalOffset, mRenderSurfaceCenter.y - mTimeTextOffset, mTimePaint);

        // Draw forecast weather
        mXXLHorizontalOffset *= -1f;
        if (mIconWidth > 0 && mIconHeight > 0) {
            drawIcon(mCanvas, true);
        }
        drawTemperatureText(mCanvas, true);

        // The format follows the watch's 12/24-hour setting on every redraw.
        String timeText = is24HourFormat() ? mTimeFormat24.format(mForecastDate) : mTimeFormat12.format(mForecastDate);
        mCanvas.drawText(timeText, mRenderSurfaceCenter.x - mXXLHorizontalOffset, mRenderSurfaceCenter.y - mTimeTextOffset, mTimePaint);
        mXXLHorizontalOffset *= -1f;
    }

    @Override
    public void onBitsDataChanged(BitsDataUri bitsDataUri, DataMap dataMap) {
        super.onBitsDataChanged(bitsDataUri, dataMap);

        // Data for other URIs, or a map without the weather entry, is ignored. needsRedraw makes
        // the canvas rebuild only when some value actually changed.
        if (bitsDataUri.equals(BitsDataUri.WEATHER_DATA) && dataMap.containsKey(BitsDataKey.WEATHER_DATA.toString())) {
            boolean needsRedraw = false;
            DataMap weatherDataMap = dataMap.getDataMap(BitsDataKey.WEATHER_DATA.toString());

            int weatherCodeIndex = weatherDataMap.getInt(BitsDataKey.WEATHER_CODE.toString(), -1);
            // A missing code (-1) or an index past the enum's values keeps the previous condition
            // instead of throwing.
            if (weatherCodeIndex >= 0 && weatherCodeIndex < WeatherConditionCode.values().length) {
                WeatherConditionCode weatherConditionCode = WeatherConditionCode.values()[weatherCodeIndex];
                if (weatherConditionCode != mWeatherConditionCode) {
                    mWeatherConditionCode = weatherConditionCode;
                    needsRedraw = true;
                }
            }

            double temp = weatherDataMap.getDouble(BitsDataKey.WEATHER_TEMP.toString());
            if (temp != mTemp) {
                mTemp = temp;
                needsRedraw = true;
            }

            long forecastTime = weatherDataMap.getLong(BitsDataKey.WEATHER_FORECAST_TIME.toString(), -1);
            if(forecastTime != -1) {
                // The forecast time arrives in seconds and is multiplied by 1000 for Date's
                // milliseconds. A missing value (-1) keeps the old date.
                Date date = new Date(forecastTime * 1000);
                if(!date.equals(mForecastDate)) {
                    mForecastDate = date;
                    needsRedraw = true;
                }
            }

            weatherCodeIndex = weatherDataMap.getInt(BitsDataKey.WEATHER_FORECAST_CODE.toString(), -1);
            if (weatherCodeIndex >= 0 && weatherCodeIndex < WeatherConditionCode.values().length) {
                WeatherConditionCode weatherConditionCode = WeatherConditionCode.values()[weatherCodeIndex];
                if (weatherConditionCode != mForecastConditionCode) {
                    mForecastConditionCode = weatherConditionCode;
                    needsRedraw = true;
                }
            }

            temp = weatherDataMap.getDouble(BitsDataKey.WEATHER_FORECAST_TEMP.toString());
            if (temp != mForecastTemp) {
                mForecastTemp = temp;
                needsRedraw = true;
            }

            if (needsRedraw) {
                updateOffscreenCanvas();
            }
        }
    }

    @Override
    public void onSettingsChanged(BitsComplicationSettingsModel settingsModel) {
        super.onSettingsChanged(settingsModel);
        updateOffscreenCanvas();
        requestImmediateRedraw();
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        // In any non-interactive mode at XXL, the offset is negated, which mirrors the sides of
        // the current and forecast columns until it is negated again or applyLayoutProperties
        // resets it.
        if (watchMode != WatchMode.INTERACTIVE && mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            mXXLHorizontalOffset *= -1f;
        }
        updateOffscreenCanvas();
    }

    @Override
    public void setHasPermission(boolean hasPermission) {
        // The old value is read before the superclass updates it, so the canvas is rebuilt only on
        // a real change.
        boolean oldHasPermission = hasPermission();
        super.setHasPermission(hasPermission);
        if (oldHasPermission != hasPermission) {
            // We need to update the offscreen canvas if this changed, to make sure everything's
            // updated with the proper visible / invisible state for no permission.
            updateOffscreenCanvas();
        }
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        // With permission, shows a white card with the weather app name and icon. Without it, the
        // superclass's call to action is shown instead.
        if (hasPermission()) {
            canvas.drawColor(Color.WHITE);
            drawText(getContext().getString(R.string.app_name_weather), canvas);
            drawExtendedTapIcon(R.drawable.ic_app_weather, canvas);
        } else {
            super.drawExtendedTapCallToAction(canvas);
        }
    }

    @Override
    public void performExtendedTapAction() {
        // Launches the system weather activity by explicit component. FLAG_ACTIVITY_NEW_TASK is
        // set because the launch uses a context from getContext() rather than an activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.google.android.wearable.app", "com.google.android.clockwork.home.search.apps.weather.WeatherActivity"));
        getContext().startActivity(intent);
    }
}
