package com.lanvavik.watchfaces.common.wearable.data;

/**
 * Hears the answers to a watch data client's requests.
 */
public interface WatchDataListener<T> {

    void onWatchDataUpdated(T model);

    void onPermissionGranted();

    void onPermissionDenied();
}
