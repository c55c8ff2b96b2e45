/*
 * Lets the user pick the weather units from a single-choice dialog and stores the choice in the
 * complication settings model. The unit names come from a string array, and the stored value is
 * one of those strings. When nothing is stored, the second array entry is the default, so the
 * array must hold at least two entries. Confirming the dialog writes the checked unit into the
 * model and reports the model to the settings listener. Cancelling leaves the model unchanged.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.config.BitsConfigSettingsWearableListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

import java.util.Objects;

public class WeatherSettingsListEntry extends BitsConfigSettingsWearableListEntry
{
    private AlertDialog mDialog = null;
    private String[] mUnits;
    private String mTitle;
    private String mDataKey;

    public WeatherSettingsListEntry(Activity activity, BitsComplicationSettingsModel settingsModel, SettingsChangedListener listener)
    {
        super(activity, settingsModel, listener);
        setComplicationType(ComplicationType.WEATHER);

        mUnits = activity.getResources().getStringArray(R.array.weather_complication_settings_units);
        mTitle = activity.getString(R.string.weather_complication_settings_title);
        mDataKey = activity.getString(R.string.weather_complication_settings_data_key_units);
    }

    @Override
    public void showSettings()
    {
        // set the selected unit in the dialog
        String currentUnits = getSettingsModel().getSettings().getString(mDataKey, mUnits[1]);
        // This starts at 1 to match the mUnits[1] default above. If the stored string equals none
        // of the entries, the second unit is still preselected. For example, with units {A, B} and
        // "A" stored, the loop sets the index to 0.
        int selectedIdx = 1;

        for (int i = 0; i < mUnits.length; i++)
        {
            if (Objects.equals(mUnits[i], currentUnits))
            {
                selectedIdx = i;
                break;
            }
        }

        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A null listener is passed to setSingleChoiceItems, so tapping a unit
                        // only moves the check mark. The choice is read here from the list view
                        // when OK is pressed.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        getSettingsModel().getSettings().putString(mDataKey, mUnits[selectedPosition]);
                        // The model is changed in place before the listener is called, so the
                        // listener receives the updated settings.
                        mListener.onSettingsChanged(getSettingsModel());
                        mDialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mDialog.dismiss();
                    }
                })
                .setSingleChoiceItems(mUnits, selectedIdx, null)
                .create();

        mDialog.show();
    }

    @Override
    public String getCurrentSettingsValue()
    {
        // This returns the stored units string, or the second array entry when the model holds
        // none. It is the same default that showSettings preselects.
        return getSettingsModel().getSettings().getString(mDataKey, mUnits[1]);
    }
}
