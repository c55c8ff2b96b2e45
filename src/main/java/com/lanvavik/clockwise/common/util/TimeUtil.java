package com.lanvavik.clockwise.common.util;

import com.lanvavik.clockwise.common.WatchFaceTime;

/**
 * Rotation of clock hands and ticks, in degrees clockwise from 12 o'clock.
 */
public class TimeUtil {

    /**
     * @param unit minute or second, 0 to 60
     */
    public static float getMinuteDegrees(int unit) {
        return unit * 6f;
    }

    public static float getMinuteDegrees(WatchFaceTime time) {
        return getMinuteDegrees(time.minute);
    }

    public static float getHourDegrees(WatchFaceTime time) {
        return (time.hour % 12) * 30f + time.minute * 0.5f;
    }
}
