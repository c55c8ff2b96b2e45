package com.lanvavik.watchfaces.common.wearable.data;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Where a watch data client works: the context and the Wearable API client of its owner.
 */
public class WatchDataContext {

    private final Context mContext;
    private final GoogleApiClient mGoogleApiClient;

    public WatchDataContext(Context context, GoogleApiClient googleApiClient) {
        mContext = context;
        mGoogleApiClient = googleApiClient;
    }
}
