/*
 * Gives each style a fixed number; the Gson SerializedName strings "0" to "3" match those numbers,
 * so JSON holds the digit.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import com.google.gson.annotations.SerializedName;

/**
 * A type identifier for the styles.
 *
 */
public enum BitsStyleType {
    @SerializedName("0")
    DEFAULT(0),
    @SerializedName("1")
    PORTIONS(1),
    @SerializedName("2")
    ABORIGINAL(2),
    @SerializedName("3")
    OPTICAL(3);

    private final int value;
    public int getValue() { return value; }

    private BitsStyleType(int value) {
        this.value = value;
    }
}
