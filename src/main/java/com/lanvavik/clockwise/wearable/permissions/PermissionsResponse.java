package com.lanvavik.clockwise.wearable.permissions;

import java.util.HashMap;

/**
 * Whether each requested permission is granted, on the watch and on the companion phone.
 */
public class PermissionsResponse {

    private final HashMap<String, Boolean> mWearablePermissionResults = new HashMap<>();
    private final HashMap<String, Boolean> mCompanionPermissionResults = new HashMap<>();

    public HashMap<String, Boolean> getWearablePermissionResults() {
        return mWearablePermissionResults;
    }

    public HashMap<String, Boolean> getCompanionPermissionResults() {
        return mCompanionPermissionResults;
    }
}
