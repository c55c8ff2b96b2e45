package com.lanvavik.clockwise.common;

/**
 * How the watch face is shown: interactive, or one of the ambient variants that the screen's
 * low-bit and burn-in protection properties call for.
 */
public enum WatchMode {
    INTERACTIVE,
    AMBIENT,
    LOW_BIT,
    BURN_IN,
    LOW_BIT_BURN_IN
}
