// Stand-in for Google Play services' Node: a device of the in-process data layer (see Wearable).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
