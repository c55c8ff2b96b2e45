/*
 * Base for list entries that open their own settings screen. The constructor marks each entry
 * configurable and stores a listener that subclasses can use to report a changed settings model,
 * and each subclass supplies showSettings.
 */
package com.lanvavik.watchfaces.bits.common.config;

import android.app.Activity;

import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

public abstract class BitsConfigSettingsListEntry extends BitsConfigListEntry {

    public interface SettingsChangedListener {
        void onSettingsChanged(BitsComplicationSettingsModel bitsComplicationSettingsModel);
    }

    protected SettingsChangedListener mListener = null;

    public BitsConfigSettingsListEntry(Activity activity, BitsComplicationSettingsModel bitsComplicationSettingsModel, SettingsChangedListener listener) {
        super(activity, bitsComplicationSettingsModel);

        mListener = listener;
        setConfigurable(true);
    }

    public abstract void showSettings();
}
