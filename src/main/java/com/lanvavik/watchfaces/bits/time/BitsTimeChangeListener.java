package com.lanvavik.watchfaces.bits.time;

import com.lanvavik.clockwise.common.WatchFaceTime;

/**
 * Callbacks come from BitsTimeUpdater, either on its scheduler thread or on the thread that
 * delivers broadcasts, so not necessarily the UI thread.
 */
public interface BitsTimeChangeListener
{
    /**
     * Called when the time is changed.
     *
     * @param previousTime the previous time before the change
     * @param currentTime  the new time after the change
     */
    void onTimeChanged(WatchFaceTime previousTime, WatchFaceTime currentTime);

    /**
     * Called when the 24 hour format of the device is toggled.
     *
     * @param is24Hour true, if the device runs in 24 hour format;
     *                 false if 12 hour format was selected
     */
    void on24HourFormatChanged(boolean is24Hour);
}
