package com.lanvavik.watchfaces.bits.config;

import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;

/**
 * Required communication for fragments
 */
public interface BitsFragmentCommunicator {

    /**
     * Applies a new {@link BitsSettingsModel}
     *
     * @param newSettingsModel the {@link BitsSettingsModel}
     */
    void applySettingsModel(BitsSettingsModel newSettingsModel);

    /**
     * Handles the action for a complication identified by the given tag
     *
     * @param tag the tag identifying the action
     */
    void handleComplicationAction(String tag);
}
