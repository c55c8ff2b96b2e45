package com.lanvavik.clockwise.wearable.permissions;

import android.content.Context;

import com.lanvavik.clockwise.common.permissions.PermissionRequestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions that a {@link PermissionsRequestor} checks, and whether it may ask the user for
 * the missing ones.
 */
public class PermissionsRequest {

    private Context mContext;
    private boolean mRequestSilently;
    private final List<PermissionRequestItem> mRequestItems = new ArrayList<>();

    /** The context the request is made from. */
    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isRequestSilently() {
        return mRequestSilently;
    }

    /** A silent request only checks and never asks the user. */
    public void setRequestSilently(boolean requestSilently) {
        mRequestSilently = requestSilently;
    }

    public List<PermissionRequestItem> getRequestItems() {
        return mRequestItems;
    }
}
