package com.lanvavik.watchfaces.bits.common.renderers;

import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;

/**
 * Interface required to implement a factory method of generation complication renderers. The
 * renderers are generated using an assigned complication settings model.
 */
public interface BitsComplicationRendererMaker {
    /**
     * Returns a renderer built from the given complication settings model.
     */
    ComplicationRenderer makeRenderer(BitsComplicationSettingsModel complicationSettings);

    void invalidateView();
}
