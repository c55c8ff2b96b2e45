/*
 * Lets the user pick a steps goal from a fixed list of strings in a single-choice dialog, and
 * stores the chosen string under one settings key in the complication's settings model.
 * showSettings finds the stored goal's position in the list so that row starts checked. The OK
 * handler writes the checked entry back and tells the listener. getCurrentSettingsValue reads the
 * same key with the same default, so both agree on what an unset goal means.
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

/**
 * Settings view for modifying the steps complication.
 * <p>
 * This specific settings view simply shows a dialog alert view where you can select the steps goal.
 */
public class StepsSettingsListEntry extends BitsConfigSettingsWearableListEntry {
    /**
     * Position in the goals array used both as the fallback stored value and as the pre-checked
     * row, so the array must hold at least ten entries.
     */
    private static final int DEFAULT_INDEX = 9;

    private Activity mActivity;
    private String mDataKey;
    private String[] mGoals;
    private String mTitle;

    private AlertDialog mDialog = null;

    public StepsSettingsListEntry(Activity activity, BitsComplicationSettingsModel settingsModel, SettingsChangedListener listener) {
        super(activity, settingsModel, listener);
        mActivity = activity;
        setComplicationType(ComplicationType.STEPS);
        mDataKey = mActivity.getString(R.string.steps_complication_settings_data_key_goal);
        mGoals = mActivity.getResources().getStringArray(R.array.steps_complication_settings_goals);
        mTitle = mActivity.getString(R.string.steps_complication_settings_title);
    }

    @Override
    public void showSettings() {
        // If the stored goal matches no entry, for example one removed from the array, the dialog
        // opens on the default row rather than with nothing checked.
        int selectedIndex = DEFAULT_INDEX;

        String selectedGoal = getSettingsModel().getSettings().getString(mDataKey, mGoals[DEFAULT_INDEX]);
        for(int i = 0; i < mGoals.length; i++) {
            if(Objects.equals(mGoals[i], selectedGoal)) {
                selectedIndex = i;
                break;
            }
        }

        mDialog = new AlertDialog.Builder(mActivity).setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        // The checked row starts at selectedIndex, so a row is checked even if the
                        // user never taps one.
                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();

                        getSettingsModel().getSettings().putString(mDataKey, mGoals[selectedPosition]);
                        mListener.onSettingsChanged(getSettingsModel());

                        mDialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setSingleChoiceItems(mGoals, selectedIndex, null)
                .create();

        mDialog.show();
    }

    @Override
    public String getCurrentSettingsValue() {
        return getSettingsModel().getSettings().getString(mDataKey, mGoals[DEFAULT_INDEX]);
    }
}
