package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Context;

import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;

/**
 * Interface providing some basic information from the platform to the renderer that requires
 * knowledge available to the watchface, e.g. screen shape.
 */
public interface BitsRendererPlatform {
    WatchShape getWatchShape();

    boolean get24HourMode();

    void onAnimationStarted();

    void onAnimationEnded();

    /**
     * Asks the platform to redraw the given renderer now, outside the usual redraw schedule.
     */
    void requestImmediateRedraw(ComplicationRenderer renderer);

    WearableAPIHelper getSharedWearableApiHelper(ComplicationRenderer renderer);

    void pushSettingsModelToDataLayer();

    /**
     * The context renderers load drawables from, as the battery renderer's constructor does.
     */
    Context getResourceContext(ComplicationRenderer renderer);
}
