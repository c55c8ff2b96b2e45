// Stand-in for Google Play services' PutDataRequest: a path and the bytes to store there.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    private final Uri mUri;
    private byte[] mData = new byte[0];

    private PutDataRequest(Uri uri) {
        mUri = uri;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(new Uri.Builder().scheme("wear").path(path).build());
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }
}
