/*
 * Renders a complication showing the time in a chosen time zone onto the offscreen canvas it
 * inherits: the time with a short zone code below it, or in the XXL layout an icon, city name,
 * hour offset from the device zone and a temperature. Settings and data-map updates pick a zone by
 * index into resource arrays through updateTimeZone, which also retargets both time formatters.
 * updateTimeText then rebuilds the time and offset strings, and updateOffscreenCanvas redraws from
 * those cached fields. Layout, watch-mode, 24-hour and settings callbacks always redraw; time and
 * data callbacks redraw only when something changed. Sizes and offsets are spec values for a
 * 320-pixel display, scaled by getScreenValue.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.format.DateUtils;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.wnafee.vector.compat.VectorDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneComplicationRenderer extends ProgressComplicationRenderer {

    /**
     * Reference display diameter; every size and offset constant below is in pixels at this size
     * and is rescaled by getScreenValue.
     */
    private static final float SPEC_SIZE = 320f;

    // Text sizes relative to SPEC_SIZE
    private static final int TEXT_SIZE_LABEL = 16;
    private static final int TEXT_SIZE_TIME_LARGE = 30;
    private static final int TEXT_SIZE_TIME_SMALL = 24;
    private static final String DEGREE_SYMBOL = "\u00B0";
    private static final String EM_DASH = "\u2014\u2014";

    /**
     * Index into the zone resource arrays, used when the setting has no zone value.
     */
    private static final int DEFAULT_TIME_ZONE_INDEX = 92;

    /**
     * Typefaces are created once and swapped onto the time and zone paints per layout in
     * updateOffscreenCanvas.
     */
    private static final Typeface mRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface mMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Indexed by layout size: 0 for XL and L, 1 for M, 2 for S, 3 for XS. VALUE_Y_EXTRA_OFFSET
     * lifts the time above center and LABEL_Y_OFFSET pushes the zone code below it.
     */
    private static final int[] VALUE_Y_EXTRA_OFFSET = { 0, 14, 12, 10 };
    private static final int[] LABEL_Y_OFFSET = { 36, 26, 20, 18 };

    /**
     * XXL rows are placed relative to the surface center: the negative time offset puts the time
     * above center, then city, difference and temperature follow below in that order.
     */
    private static final int XXL_TIME_Y_OFFSET = -22;
    private static final int XXL_CITY_Y_OFFSET = 12;
    private static final int XXL_DIFF_Y_OFFSET = 40;
    private static final int XXL_TEXT_SIZE_CITY = 24;
    private static final int XXL_TEXT_SIZE_DIFF = 18;
    private static final int XXL_TEXT_SIZE_TEMP = 18;
    private static final int XXL_TEMP_Y_OFFSET = 70;
    private static final int ICON_SIZE_XXL = 20;
    private static final int ICON_Y_OFFSET_XXL = 68;

    private static final int ICON_Y_OFFSET = 36;
    private static final int ICON_SIZE = 22;

    /**
     * The secondary colors only ever go to the zone code paint through updateColors; alpha 0x80
     * gives half-transparent white when interactive, while ambient uses opaque grey and low-bit
     * opaque white.
     */
    private static final int PRIMARY_TEXT_COLOR = 0xFFFFFFFF;
    private static final int SECONDARY_TEXT_COLOR_INTERACTIVE = 0x80FFFFFF;
    private static final int SECONDARY_TEXT_COLOR_AMBIENT = 0xFF808080;
    private static final int SECONDARY_TEXT_COLOR_LOW_BIT = 0xFFFFFFFF;

    /**
     * Starts at SPEC_SIZE so getScreenValue returns unscaled spec values until
     * applyLayoutProperties supplies the real diameter.
     */
    private float mScreenSize = SPEC_SIZE;

    private Paint mTimePaint = new Paint();
    private Paint mZonePaint = new Paint();
    private Paint mZonePaintXXL = new Paint();

    private Paint mDiffPaint = new Paint();
    private Paint mTempPaint = new Paint();

    /**
     * Holds the displayed instant and is updated in place by setDisplayedTime, so no Date is
     * allocated per tick.
     */
    private Date mDate = new Date();

    private boolean mIs24HourFormat;

    private VectorDrawable mTimeZoneDrawable;

    /**
     * Starts as the device default, which makes the hour offset zero until updateTimeZone runs.
     */
    private TimeZone mTimeZone = TimeZone.getDefault();
    private String mTimeString = "";

    private String mZoneAbbr = "";
    private String mZoneCity = "";
    protected double mZoneLatitude = 0d;
    protected double mZoneLongitude = 0d;

    private String mDiffString = "";

    /**
     * Whether mTimeZoneTemperature holds a reading for the current zone; cleared when the zone ID
     * changes so the XXL layout shows the dash placeholder instead of the old zone's value.
     */
    private boolean mTimeZoneTemperatureSet = false;
    private double mTimeZoneTemperature = 0;

    /**
     * updateTimeZone points both formatters at mTimeZone, so they print the selected zone's
     * wall-clock time rather than the device's.
     */
    private SimpleDateFormat mTimeFormat12 = new SimpleDateFormat("h:mm");
    private SimpleDateFormat mTimeFormat24 = new SimpleDateFormat("HH:mm");

    private String mSettingsDataKey;
    private String mUnitSettingsDataKey;
    private String mFahrenheitKey;

    public TimeZoneComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform platform) {
        super(settingsModel, platform);

        // Setting keys are read from resources once; mFahrenheitKey serves both as the default
        // unit value and as the substring tested in drawXXLLayout.
        mSettingsDataKey = platform.getResourceContext(this).getString(R.string.timezone_complication_settings_data_key_index);
        mUnitSettingsDataKey = platform.getResourceContext(this).getString(R.string.weather_complication_settings_data_key_units);
        mFahrenheitKey = platform.getResourceContext(this).getString(R.string.weather_complication_settings_fahrenheit);

        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setColor(PRIMARY_TEXT_COLOR);
        mTimePaint.setAntiAlias(true);

        mZonePaint.setTextAlign(Paint.Align.CENTER);
        mZonePaint.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);
        mZonePaint.setAntiAlias(true);

        mZonePaintXXL.setTextAlign(Paint.Align.CENTER);
        mZonePaintXXL.setColor(PRIMARY_TEXT_COLOR);
        mZonePaintXXL.setAntiAlias(true);
        mZonePaintXXL.setTypeface(mRegular);

        mDiffPaint.setTextAlign(Paint.Align.CENTER);
        mDiffPaint.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);
        mDiffPaint.setAntiAlias(true);

        mTempPaint.setTextAlign(Paint.Align.CENTER);
        mTempPaint.setColor(PRIMARY_TEXT_COLOR);
        mTempPaint.setAntiAlias(true);

        mTimeZoneDrawable = VectorDrawable
                .getDrawable(platform.getResourceContext(this), R.drawable.vector_timezone_48);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.TIME_ZONE_DATA;
    }

    @Override
    public void applyLayoutProperties(
            final float renderSurfaceDiameter,
            final float displayDiameter,
            final int bitCount,
            final ComplicationLayoutSize complicationLayoutSize) {

        super.applyLayoutProperties(renderSurfaceDiameter, displayDiameter, bitCount, complicationLayoutSize);

        // Must be set before any getScreenValue call below, or sizes would scale against the old
        // diameter.
        mScreenSize = displayDiameter;

        // Only the paint used by the active layout gets its size here; the other keeps whatever
        // size it had.
        if (complicationLayoutSize == ComplicationLayoutSize.XXL) {
            mZonePaintXXL.setTextSize(getScreenValue(TEXT_SIZE_TIME_SMALL));
        } else {
            mZonePaint.setTextSize(getScreenValue(TEXT_SIZE_LABEL));
        }

        mIs24HourFormat = is24HourFormat();

        // Reapplying settings loads the zone and formatter time zones before the first draw.
        onSettingsChanged(getSettingsModel());

        updateTimeText();

        updateOffscreenCanvas();
    }

    /**
     * Scales linearly and truncates toward zero: on a 400-pixel display TEXT_SIZE_TIME_LARGE 30
     * gives 30 / 320 * 400 = 37.5, stored as 37, and XXL_TIME_Y_OFFSET -22 gives -27.5, stored as
     * -27.
     */
    private int getScreenValue(final int specValue) {
        return (int) (specValue / SPEC_SIZE * mScreenSize);
    }

    private void updateOffscreenCanvas() {

        // CLEAR mode wipes the previous frame to full transparency; drawing TRANSPARENT in the
        // default mode would leave old pixels in place.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawXXLLayout();
        } else {

            float valueYoffset = 0f;
            float labelYoffset = 0f;

            // Only XL and L draw the icon; S and XS switch to the medium typeface and smaller time
            // text. A size not listed leaves both offsets at zero and the paints as last set.
            switch (mComplicationLayoutSize) {

                case XL:
                case L:
                    drawIcon(false);
                    mTimePaint.setTypeface(mRegular);
                    mTimePaint.setTextSize(getScreenValue(TEXT_SIZE_TIME_LARGE));
                    valueYoffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[0]);
                    mZonePaint.setTypeface(mRegular);
                    labelYoffset = getScreenValue(LABEL_Y_OFFSET[0]);

                    break;
                case M:
                    mTimePaint.setTypeface(mRegular);
                    mTimePaint.setTextSize(getScreenValue(TEXT_SIZE_TIME_LARGE));
                    valueYoffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[1]);
                    mZonePaint.setTypeface(mRegular);
                    labelYoffset = getScreenValue(LABEL_Y_OFFSET[1]);

                    break;
                case S:
                    mTimePaint.setTypeface(mMedium);
                    mTimePaint.setTextSize(getScreenValue(TEXT_SIZE_TIME_SMALL));
                    valueYoffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[2]);
                    mZonePaint.setTypeface(mMedium);
                    labelYoffset = getScreenValue(LABEL_Y_OFFSET[2]);

                    break;
                case XS:
                    mTimePaint.setTypeface(mMedium);
                    mTimePaint.setTextSize(getScreenValue(TEXT_SIZE_TIME_SMALL));
                    valueYoffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[3]);
                    mZonePaint.setTypeface(mMedium);
                    labelYoffset = getScreenValue(LABEL_Y_OFFSET[3]);

                    break;
            }

            // ascent is negative, so (descent + ascent) / 2 is the negative distance from baseline
            // to the text's vertical middle, e.g. ascent -28 and descent 7 give -10.5; subtracting
            // the sum below lowers the baseline so the time's middle sits the extra offset above
            // center.
            valueYoffset += (mTimePaint.descent() + mTimePaint.ascent()) / 2f;

            mCanvas.drawText(mTimeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y - valueYoffset, mTimePaint);
            mCanvas.drawText(mZoneAbbr, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + labelYoffset, mZonePaint);
        }
    }

    private void drawXXLLayout() {

        drawIcon(true);

        mTimePaint.setTypeface(mRegular);
        mTimePaint.setTextSize(getScreenValue(TEXT_SIZE_TIME_LARGE));
        // Offsets are added here, so the negative time offset lifts the time above center.
        final float timeYOffset = getScreenValue(XXL_TIME_Y_OFFSET);
        mCanvas.drawText(mTimeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + timeYOffset, mTimePaint);

        final float cityYOffset = getScreenValue(XXL_CITY_Y_OFFSET);
        mCanvas.drawText(mZoneCity, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + cityYOffset, mZonePaintXXL);

        mDiffPaint.setTextSize(getScreenValue(XXL_TEXT_SIZE_DIFF));
        final float diffYOffset = getScreenValue(XXL_DIFF_Y_OFFSET);
        mCanvas.drawText(mDiffString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + diffYOffset, mDiffPaint);

        mTempPaint.setTextSize(getScreenValue(XXL_TEXT_SIZE_TEMP));
        final float tempYOffset = getScreenValue(XXL_TEMP_Y_OFFSET);

        // Shifting the string right by half the degree sign's width keeps the number itself
        // centered, with the sign hanging to its right.
        final float degreeXOffset = mTempPaint.measureText(DEGREE_SYMBOL) / 2f;

        // Placeholder shown while no temperature is held for the zone.
        String tempString = EM_DASH;

        if (mTimeZoneTemperatureSet) {
            int temp;
            // The unit defaults to mFahrenheitKey when unset, and the held temperature is treated
            // as Fahrenheit.
            String unit = getSettingsModel().getSettings().getString(mUnitSettingsDataKey, mFahrenheitKey);

            if (unit.contains(mFahrenheitKey)) {
                temp = (int) Math.round(mTimeZoneTemperature);
            } else { //Celsius
                // Converts and rounds: 68 gives (68 - 32) * 5 / 9 = 20, and 50.5 gives 10.28,
                // drawn as 10.
                temp = (int) (Math.round((mTimeZoneTemperature - 32) * 5 / 9));
            }
            tempString = String.format("%d", temp);
        }

        mCanvas.drawText(tempString + DEGREE_SYMBOL, mRenderSurfaceCenter.x + degreeXOffset,
                mRenderSurfaceCenter.y + tempYOffset, mTempPaint);
    }

    private void drawIcon(final boolean drawXxl) {

        // Nothing is drawn if the vector did not load.
        if (mTimeZoneDrawable != null) {
            final float imageSize = getScreenValue(drawXxl ? ICON_SIZE_XXL : ICON_SIZE);
            // Bounds stay at the origin and the canvas is translated instead, placing the icon
            // centered horizontally with its center the chosen offset above the surface center.
            mTimeZoneDrawable.setBounds(0, 0, (int) imageSize, (int) imageSize);

            final float left = mRenderSurfaceCenter.x - mTimeZoneDrawable.getBounds().width() * 0.5f;
            final float top = mRenderSurfaceCenter.y - getScreenValue(drawXxl ? ICON_Y_OFFSET_XXL : ICON_Y_OFFSET)
                    - mTimeZoneDrawable.getBounds().height() * 0.5f;
            // save and restore keep the translation from shifting text drawn afterwards.
            mCanvas.save();
            mCanvas.translate(left, top);
            mTimeZoneDrawable.draw(mCanvas);
            mCanvas.restore();
        }
    }

    @Override
    public void onWatchModeChanged(final WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        updateColors(watchMode);

        updateOffscreenCanvas();
    }

    private void updateColors(final WatchMode watchMode) {
        // Only the zone code paint changes with mode; any mode other than interactive or ambient
        // gets the low-bit color.
        if (watchMode == WatchMode.INTERACTIVE) {
            mZonePaint.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);
        } else if (watchMode == WatchMode.AMBIENT) {
            mZonePaint.setColor(SECONDARY_TEXT_COLOR_AMBIENT);
        } else {
            mZonePaint.setColor(SECONDARY_TEXT_COLOR_LOW_BIT);
        }
    }

    @Override
    public void onTimeChanged(final WatchFaceTime oldTime, final WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        // Refreshes on each minute or hour change; the empty-string check lets a per-second tick
        // fill the time if it has not been formatted yet.
        if (newTime.hasMinuteChanged(oldTime) ||
                newTime.hasHourChanged(oldTime) ||
                ("".equals(mTimeString) && newTime.hasSecondChanged(oldTime))) {

            setDisplayedTime(newTime);
            updateTimeText();
            updateOffscreenCanvas();
        }
    }

    @Override
    public void on24HourFormatChanged(final boolean is24HourFormat) {
        super.on24HourFormatChanged(is24HourFormat);

        mIs24HourFormat = is24HourFormat;
        updateTimeText();
        updateOffscreenCanvas();
    }

    private void setDisplayedTime(final WatchFaceTime timeStamp) {
        mDate.setTime(timeStamp.toMillis(false));
    }

    private void updateTimeText() {

        // Formats the stored instant, not the clock, so the shown time advances only through
        // setDisplayedTime in onTimeChanged.
        mTimeString = mIs24HourFormat ? mTimeFormat24.format(mDate) : mTimeFormat12.format(mDate);

        // Both offsets are taken at the current instant, so daylight saving counts. Example:
        // selected zone at +5:30 and device at UTC give 19800000 / 3600000 = 5.5 hours.
        long now = System.currentTimeMillis();
        float hoursDiff = (float) (mTimeZone.getOffset(now) - TimeZone.getDefault().getOffset(now))
                / DateUtils.HOUR_IN_MILLIS;

        // Java's % keeps the sign, so -3.5 gives -0.5, hence the abs check below.
        float mod = hoursDiff % 1f;

        float absHoursDiff = Math.abs(hoursDiff);

        // The plural form is chosen from the whole-hour part, so 5.5 selects the form for 5; a
        // zero difference counts as ahead.
        String aheadBehindString = getContext().getResources()
                .getQuantityString(hoursDiff >= 0f ? R.plurals.timezone_complication_xxl_label_hours_ahead : R.plurals.timezone_complication_xxl_label_hours_behind, (int) absHoursDiff);
        String hrsString;

        // Whole hours print without decimals (5), half hours with one (5.5), other fractions with
        // two (5.75).
        if (mod == 0f) {
            hrsString = String.format("%d", (int) absHoursDiff);
        } else if (Math.abs(mod) == 0.5f) {
            hrsString = String.format("%.1f", absHoursDiff);
        } else {
            hrsString = String.format("%.2f", absHoursDiff);
        }

        mDiffString = String.format("%s %s", hrsString, aheadBehindString);
    }

    @Override
    public void onBitsDataChanged(final BitsDataUri path, final DataMap dataMap) {
        super.onBitsDataChanged(path, dataMap);

        // The zone is applied before the temperature, so a zone change in the same map clears the
        // held reading and the new temperature is then taken as a change.
        if (path.equals(BitsDataUri.TIME_ZONE_DATA)) {

            applyDataMap(dataMap);

            if (dataMap.containsKey(BitsDataKey.TIME_ZONE_DATA.toString())) {

                DataMap timeZoneDataMap = dataMap.getDataMap(BitsDataKey.TIME_ZONE_DATA.toString());

                if (timeZoneDataMap != null) {

                    boolean updated = false;

                    if (timeZoneDataMap.containsKey(BitsDataKey.TIME_ZONE_TEMP.toString())) {
                        double temperature = timeZoneDataMap.getDouble(BitsDataKey.TIME_ZONE_TEMP.toString());
                        // The canvas is redrawn only when the reading differs from the held value
                        // or none is held for this zone.
                        if (!mTimeZoneTemperatureSet || mTimeZoneTemperature != temperature) {
                            mTimeZoneTemperature = temperature;
                            mTimeZoneTemperatureSet = true;
                            updated = true;
                        }
                    }

                    if (updated) {
                        updateOffscreenCanvas();
                    }
                }
            }
        }
    }

    /**
     * Maps without a zone index leave the zone, strings and canvas untouched.
     */
    private void applyDataMap(final DataMap dataMap) {

        if (dataMap.containsKey(BitsDataKey.TIME_ZONE.toString())) {
            updateTimeZone(dataMap.getInt(BitsDataKey.TIME_ZONE.toString(),
                    DEFAULT_TIME_ZONE_INDEX));
            updateTimeText();
            updateOffscreenCanvas();
        }
    }

    /**
     * The two resource arrays are parallel: one index selects the pipe-separated zone entry and
     * its short code. Token 0 of the entry is not read.
     */
    private void updateTimeZone(final int timeZoneIndex) {

        String oldTimeZoneId = mTimeZone.getID();
        String newTimeZoneId;

        try {

            String tokenisedTimeZone = getContext().getResources().getStringArray(R.array.time_zones_to_regions)[timeZoneIndex];
            String[] timeZoneTokens = tokenisedTimeZone.split("\\|"); //1: id, 2: city description, 3: latitude, 4: longitude
            newTimeZoneId = timeZoneTokens[1];
            mTimeZone = TimeZone.getTimeZone(newTimeZoneId);
            String[] cityTokens = timeZoneTokens[2].split(",");

            mZoneAbbr = getContext().getResources().getStringArray(R.array.time_zone_codes)[timeZoneIndex];
            mZoneCity = cityTokens[0];

            String zoneLatitudeString = timeZoneTokens[3];
            String zoneLongitudeString = timeZoneTokens[4];

            mZoneLatitude = Double.parseDouble(zoneLatitudeString);
            mZoneLongitude = Double.parseDouble(zoneLongitudeString);

        } catch (Exception e) {
            // Any failure, such as an index outside either array, too few tokens or an unparsable
            // coordinate, lands here and overwrites every zone field with one fixed zone,
            // including values the try had already assigned.
            newTimeZoneId = "Europe/London";
            mTimeZone = TimeZone.getTimeZone(newTimeZoneId);
            mZoneAbbr = "LDN";
            mZoneCity = "London";
            mZoneLatitude = 51.507351;
            mZoneLongitude = -0.127758;
        }

        // The held temperature survives reselecting the same zone (IDs compared ignoring case) and
        // is dropped only on a real change.
        if (!oldTimeZoneId.equalsIgnoreCase(newTimeZoneId)) {
            mTimeZoneTemperatureSet = false;
        }

        mTimeFormat12.setTimeZone(mTimeZone);
        mTimeFormat24.setTimeZone(mTimeZone);
    }

    @Override
    public void onSettingsChanged(BitsComplicationSettingsModel settingsModel) {
        super.onSettingsChanged(settingsModel);

        // The zone index is read as a double and truncated to int before lookup.
        updateTimeZone((int) getSettingsModel().getSettings().getDouble(mSettingsDataKey, DEFAULT_TIME_ZONE_INDEX));
        updateTimeText();
        updateOffscreenCanvas();
        requestImmediateRedraw();
    }
}
