/*
 * Lists the complication kinds; Gson reads and writes each by its lowercase SerializedName, while
 * UNKNOWN carries no such name.
 */
package com.lanvavik.watchfaces.bits.common;

import com.google.gson.annotations.SerializedName;

public enum ComplicationType {
    @SerializedName("battery")BATTERY,
    @SerializedName("calendar")CALENDAR,
    @SerializedName("date")DATE,
    @SerializedName("calls")CALLS,
    @SerializedName("email")EMAIL,
    @SerializedName("timezone")TIMEZONE,
    @SerializedName("steps")STEPS,
    @SerializedName("stocks")STOCKS,
    @SerializedName("weather")WEATHER,
    @SerializedName("time")TIME,
    UNKNOWN
}
