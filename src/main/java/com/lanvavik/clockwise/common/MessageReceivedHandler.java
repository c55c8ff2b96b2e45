package com.lanvavik.clockwise.common;

import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * Handles the Wearable messages whose path is one of {@link #getSupportedPaths()}.
 */
public interface MessageReceivedHandler {

    void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper);

    List<String> getSupportedPaths();
}
