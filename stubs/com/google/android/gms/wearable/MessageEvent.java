// Stand-in for Google Play services' MessageEvent: a message of the in-process data layer.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
