/*
 * Describes one complication row in a configuration list: its complication type, display order,
 * enabled and configurable flags, and the settings model it wraps. The type given to
 * setComplicationType drives getTitle and getDetailText, which look up localised strings through
 * the stored Context. getUniqueId, by contrast, comes from the settings model's type. The order
 * value is what BitsConfigListEntryComparator sorts by.
 */
package com.lanvavik.watchfaces.bits.common.config;

import android.content.Context;

import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

public class BitsConfigListEntry {

    /**
     * Stays UNKNOWN until setComplicationType is called, so until then title and detail text fall
     * back to the unknown-name string.
     */
    private ComplicationType mComplicationType = ComplicationType.UNKNOWN;
    private int mOrder = 0;
    private boolean mIsEnabled = false;
    /**
     * False by default; BitsConfigSettingsListEntry sets it to true in its constructor.
     */
    private boolean mConfigurable = false;

    protected Context mContext = null;
    /**
     * May be null; getUniqueId then falls back to the TIME type.
     */
    private BitsComplicationSettingsModel mSettingsModel = null;

    public ComplicationType getComplicationType() {
        return mComplicationType;
    }

    public BitsConfigListEntry(Context context, BitsComplicationSettingsModel bitsComplicationSettingsModel) {
        mContext = context;
        mSettingsModel = bitsComplicationSettingsModel;
    }

    /**
     * Uses the ordinal of the settings model's complication type, not mComplicationType, so
     * entries wrapping models of the same type get the same id. With no model the id is TIME's
     * ordinal.
     */
    public long getUniqueId() {
        return mSettingsModel == null ? ComplicationType.TIME.ordinal() : mSettingsModel.getComplicationType().ordinal();
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * Enum equality, so a null argument yields false rather than an exception.
     */
    public boolean isOfType(ComplicationType complicationType) {
        return mComplicationType.equals(complicationType);
    }

    public void setComplicationType(ComplicationType complicationType) {
        mComplicationType = complicationType;
    }

    public boolean isConfigurable() {
        return mConfigurable;
    }

    public void setConfigurable(boolean configurable) {
        mConfigurable = configurable;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Maps each listed type to its name resource; any other type, including UNKNOWN, gets the
     * unknown-name string.
     */
    public String getTitle() {
        String string;
        switch( mComplicationType ) {
            case BATTERY:
                string = mContext.getString(R.string.complication_battery_name);
                break;

            case CALENDAR:
                string = mContext.getString(R.string.complication_calendar_name);
                break;

            case DATE:
                string = mContext.getString(R.string.complication_date_name);
                break;

            case CALLS:
                string = mContext.getString(R.string.complication_calls_name);
                break;

            case EMAIL:
                string = mContext.getString(R.string.complication_email_name);
                break;

            case TIME:
                string = mContext.getString(R.string.complication_time_name);
                break;

            case TIMEZONE:
                string = mContext.getString(R.string.complication_timezone_name);
                break;

            case STEPS:
                string = mContext.getString(R.string.complication_steps_name);
                break;

            case STOCKS:
                string = mContext.getString(R.string.complication_stocks_name);
                break;

            case WEATHER:
                string = mContext.getString(R.string.complication_weather_name);
                break;

            default:
                string = mContext.getString(R.string.complication_unknown_name);
                break;
        }
        return string;
    }

    /**
     * Same mapping for detail text, but unlisted types fall back to the unknown-name string rather
     * than a detail-text resource.
     */
    public String getDetailText() {
        String string;
        switch( mComplicationType ) {
            case BATTERY:
                string = mContext.getString(R.string.complication_battery_detail_text);
                break;

            case CALENDAR:
                string = mContext.getString(R.string.complication_calendar_detail_text);
                break;

            case DATE:
                string = mContext.getString(R.string.complication_date_detail_text);
                break;

            case CALLS:
                string = mContext.getString(R.string.complication_calls_detail_text);
                break;

            case EMAIL:
                string = mContext.getString(R.string.complication_email_detail_text);
                break;

            case TIME:
                string = mContext.getString(R.string.complication_time_detail_text);
                break;

            case TIMEZONE:
                string = mContext.getString(R.string.complication_timezone_detail_text);
                break;

            case STEPS:
                string = mContext.getString(R.string.complication_steps_detail_text);
                break;

            case STOCKS:
                string = mContext.getString(R.string.complication_stocks_detail_text);
                break;

            case WEATHER:
                string = mContext.getString(R.string.complication_weather_detail_text);
                break;

            default:
                string = mContext.getString(R.string.complication_unknown_name);
                break;
        }
        return string;
    }

    public BitsComplicationSettingsModel getSettingsModel() {
        return mSettingsModel;
    }
}
