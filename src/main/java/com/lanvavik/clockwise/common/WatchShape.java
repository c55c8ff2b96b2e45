package com.lanvavik.clockwise.common;

/**
 * Shape of the watch screen. The constant names travel between watch and phone as strings.
 */
public enum WatchShape {
    CIRCLE,
    SQUARE
}
