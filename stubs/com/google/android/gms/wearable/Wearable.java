// Stand-in for Google Play services' Wearable entry point. The served client only talks to Play
// services on a device, so here DataApi, MessageApi, NodeApi and CapabilityApi are one in-process data layer
// (InProcessDataLayer) shared by the watch side and the phone side of this one app.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api();

    public static final DataApi DataApi = InProcessDataLayer.INSTANCE;

    public static final MessageApi MessageApi = InProcessDataLayer.INSTANCE;

    public static final NodeApi NodeApi = InProcessDataLayer.INSTANCE;

    public static final CapabilityApi CapabilityApi = InProcessDataLayer.INSTANCE;

    private Wearable() {
    }
}
