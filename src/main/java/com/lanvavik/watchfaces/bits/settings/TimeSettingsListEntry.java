/*
 * Lets the user choose between analog and digital time in a single-choice dialog. The choice is
 * written as a boolean on the shared watch face settings model, not on a per-complication model.
 * The checked row and the shown value both map the boolean to row 0 for analog and row 1 for
 * digital, so the options array must follow that order.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.config.BitsConfigSettingsWearableListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;

/**
 * Settings view for modifying the time complication.
 * <p>
 * This specific settings view simply shows a dialog alert view where you can select between the
 * different time options defined in the R.array.time_complication_settings_options string array.
 */
public class TimeSettingsListEntry extends BitsConfigSettingsWearableListEntry {
    /**
     * Holds the analog flag. The superclass receives null as its complication model, so this entry
     * reads and writes only this object.
     */
    private BitsSettingsModel mBitsSettingsModel;

    private String mTitle;
    private String[] mOptions;

    private AlertDialog mDialog = null;

    public TimeSettingsListEntry(Activity activity, BitsSettingsModel bitsSettingsModel, SettingsChangedListener listener) {
        super(activity, null, listener);
        mBitsSettingsModel = bitsSettingsModel;

        setComplicationType(ComplicationType.TIME);
        mOptions = activity.getResources().getStringArray(R.array.time_complication_settings_options);
        mTitle = activity.getString(R.string.time_complication_settings_title);
    }

    @Override
    public void showSettings() {
        int selectedIndex = mBitsSettingsModel.isAnalogClock() ? 0 : 1;

        mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();

                        // 0 = analog, 1 = digital
                        mBitsSettingsModel.setAnalogClock(selectedPosition == 0);
                        // The listener gets null because the change lives in the watch face model,
                        // not in a complication model.
                        mListener.onSettingsChanged(null);

                        mDialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close the dialog without saving.
                        mDialog.dismiss();
                    }
                })
                .setSingleChoiceItems(mOptions, selectedIndex, null)
                .create();

        mDialog.show();
    }

    @Override
    public String getCurrentSettingsValue() {
        // Uses the same index mapping as the dialog, so the shown value matches the row that will
        // be pre-checked.
        return mOptions[mBitsSettingsModel.isAnalogClock() ? 0 : 1];
    }

    /**
     * Requests to disable this entry are ignored, and isEnabled always reports it as enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // NO-OP
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
