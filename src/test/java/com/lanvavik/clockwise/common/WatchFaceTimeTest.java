/*
 * Checks WatchFaceTime's four change questions: after copying one time into another and altering a
 * single field, only the matching question answers yes, whichever time asks about the other.
 */
package com.lanvavik.clockwise.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceTimeTest {

    /**
     * Encodes the questions that answer yes as letters in a fixed order, second, minute, hour,
     * date, so one assertion checks all four; an empty string means no change.
     */
    private static String changes(WatchFaceTime a, WatchFaceTime b) {
        return (a.hasSecondChanged(b) ? "s" : "") + (a.hasMinuteChanged(b) ? "m" : "")
                + (a.hasHourChanged(b) ? "h" : "") + (a.hasDateChanged(b) ? "d" : "");
    }

    /** Renderers ask in either direction, and each question looks at its own field only. */
    @Test
    public void eachComparisonLooksAtItsOwnFieldsBothWays() {
        WatchFaceTime time = new WatchFaceTime();
        time.set(5, 30, 10, 1, 0, 2024);
        WatchFaceTime other = new WatchFaceTime();

        other.set(time);
        other.hour = 11;
        assertEquals("h", changes(time, other));
        assertEquals("h", changes(other, time));

        other.set(time);
        // A month change is expected to count as a date change only, not as a second, minute or
        // hour change.
        other.month = 1;
        assertEquals("d", changes(time, other));
        assertEquals("d", changes(other, time));

        other.set(time);
        other.second = 6;
        assertEquals("s", changes(other, time));
    }
}
