/*
 * Receives the complication count whenever the settings model's list changes.
 */
package com.lanvavik.watchfaces.bits.common.models;

public interface BitsSettingsModelChangeListener {

    void onComplicationCountChanged(int count);

}
