/*
 * Launches the time zone picker for the time zone complication and shows the chosen city in the
 * settings list. showSettings passes the settings model as JSON and the complication type to
 * TimeZoneSettingsActivity, and starts it for a result under the config activity's request code.
 * getCurrentSettingsValue reads the stored index the same way that activity does.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.content.Intent;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.config.BitsConfigActivity;
import com.lanvavik.watchfaces.bits.config.BitsConfigSettingsWearableListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

public class TimeZoneSettingsListEntry extends BitsConfigSettingsWearableListEntry
{
    private Activity mActivity;

    public TimeZoneSettingsListEntry(Activity activity, BitsComplicationSettingsModel settingsModel, SettingsChangedListener listener)
    {
        super(activity, settingsModel, listener);
        mActivity = activity;
        setComplicationType(ComplicationType.TIMEZONE);
    }

    @Override
    public void showSettings()
    {
        // The activity reads the model from "extra_settings_model" and finishes at once if it
        // cannot be parsed. It copies "extra_type" back into its result intent.
        Intent i = new Intent(mActivity, TimeZoneSettingsActivity.class);
        i.putExtra("extra_settings_model", getSettingsModel().toJson());
        i.putExtra("extra_type", ComplicationType.TIMEZONE);

        mActivity.startActivityForResult(i, BitsConfigActivity.SETTINGS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The city of the chosen entry of the time zone array, by default entry 92.
     */
    @Override
    public String getCurrentSettingsValue()
    {
        // This uses the same key and default of 92 as the activity, so an unset model names the
        // same entry the picker falls back to.
        int index = (int) getSettingsModel().getSettings().getDouble(mActivity.getString(R.string.timezone_complication_settings_data_key_index), 92.0d);
        // The array entry is split on '|', and the part at index 2 is cut at the first comma. For
        // example, "G|X|City, Country" gives "City".
        return mActivity.getResources().getStringArray(R.array.time_zones_to_regions)[index].split("\\|")[2].split(",")[0];
    }
}
