package com.lanvavik.watchfaces.common.wearable.data;

import com.google.android.gms.wearable.DataMap;

/**
 * Carries the watch's data requests to the phone and each answer back to the listener that asked.
 * <p>
 * A request of a kind goes to the phone as a message on {@link #REQUEST_PATH} + kind. Its DataMap
 * holds the kind's own keys, {@link #KEY_NODE_ID} (the watch to answer) and
 * {@link #KEY_REQUEST_ID}. The phone answers that node on {@link #REPLY_PATH} + kind with the
 * request id, {@link #KEY_PERMISSION_GRANTED} (whether it holds the kind's permissions) and, when
 * it does, {@link #KEY_DATA}: what the watch renderer writes to its data item, under the keys of
 * BitsDataKey.
 */
public interface MessageMediator {

    String REQUEST_PATH = "/bits_request/";
    String REPLY_PATH = "/bits_reply/";

    String BATTERY = "battery";
    String MISSED_CALLS = "calls";
    String UNREAD_EMAIL = "email";
    String STOCKS = "stocks";
    /** Weather at {@link #KEY_LATITUDE} and {@link #KEY_LONGITUDE}, else at the phone's location. */
    String WEATHER = "weather";

    String KEY_STOCK_SYMBOL = "stock_symbol";
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";

    String KEY_NODE_ID = "node_id";
    String KEY_REQUEST_ID = "request_id";
    String KEY_PERMISSION_GRANTED = "permission_granted";
    String KEY_DATA = "data";

    /**
     * Sends a request of the kind. The listener hears whether the phone holds the permissions and,
     * when it does, gets the data. A request replaces the listener's unanswered one. One that is
     * not forced is skipped while the listener's equal last request is recent.
     */
    void request(String kind, DataMap request, boolean force, WatchDataListener<DataMap> listener);

    /** Drops the listener's unanswered request. */
    void removeListener(WatchDataListener<DataMap> listener);
}
