package com.lanvavik.clockwise.common.permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions to check or ask for on one device: the watch itself when it is wearable, else the
 * companion phone.
 */
public class PermissionRequestItem {

    private boolean mIsWearable;
    private final List<String> mPermissions = new ArrayList<>();

    public boolean isWearable() {
        return mIsWearable;
    }

    public void setIsWearable(boolean isWearable) {
        mIsWearable = isWearable;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }
}
