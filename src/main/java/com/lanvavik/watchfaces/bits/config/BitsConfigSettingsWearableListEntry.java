/*
 * Abstract settings list entry for the wearable config screen: it passes its activity,
 * complication settings model and change listener straight to the shared base entry, and requires
 * subclasses to report their current value as text.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;

import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

public abstract class BitsConfigSettingsWearableListEntry extends BitsConfigSettingsListEntry {


    public BitsConfigSettingsWearableListEntry(Activity context, BitsComplicationSettingsModel complicationSettingsModel, SettingsChangedListener settingsChangedListener) {
        super(context, complicationSettingsModel, settingsChangedListener);
    }

    public abstract String getCurrentSettingsValue();


}
