package com.lanvavik.clockwise.common;

import android.text.TextUtils;
import android.text.format.Time;

/**
 * A {@link Time} that also keeps the milliseconds within the current second.
 */
public class WatchFaceTime extends Time {

    /**
     * Milliseconds within the current second, 0 to 999.
     */
    public int millis;

    @Override
    public void setToNow() {
        long now = System.currentTimeMillis();
        set(now);
        millis = (int) (now % 1000);
    }

    public void set(WatchFaceTime that) {
        super.set(that);
        millis = that.millis;
    }

    public boolean hasSecondChanged(WatchFaceTime other) {
        return second != other.second;
    }

    public boolean hasMinuteChanged(WatchFaceTime other) {
        return minute != other.minute;
    }

    public boolean hasHourChanged(WatchFaceTime other) {
        return hour != other.hour;
    }

    public boolean hasDateChanged(WatchFaceTime other) {
        return monthDay != other.monthDay || month != other.month || year != other.year;
    }

    public boolean hasTimeZoneChanged(WatchFaceTime other) {
        return !TextUtils.equals(timezone, other.timezone);
    }
}
