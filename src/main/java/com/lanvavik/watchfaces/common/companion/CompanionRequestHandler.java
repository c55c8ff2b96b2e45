package com.lanvavik.watchfaces.common.companion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

import java.util.Collections;
import java.util.List;

/**
 * Base of the phone's handlers for one kind of watch data request (the protocol is in
 * {@link MessageMediator}). Each request is answered to the watch that sent it: with the data
 * when the phone holds the kind's permissions, else with that state alone.
 */
public abstract class CompanionRequestHandler implements MessageReceivedHandler {

    protected final Context mContext;
    private final String mKind;
    private final String[] mPermissions;

    protected CompanionRequestHandler(Context context, String kind, String... permissions) {
        mContext = context;
        mKind = kind;
        mPermissions = permissions;
    }

    @Override
    public List<String> getSupportedPaths() {
        return Collections.singletonList(MessageMediator.REQUEST_PATH + mKind);
    }

    @Override
    public void onMessageReceived(String path, DataMap request, WearableAPIHelper wearableAPIHelper) {
        if (hasPermissions(request)) {
            onRequest(request, wearableAPIHelper);
        } else {
            reply(request, null, wearableAPIHelper);
        }
    }

    /** Whether the phone holds what the request needs: by default, all of the kind's permissions. */
    protected boolean hasPermissions(DataMap request) {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Gathers the data for a permitted request and hands it to {@link #reply}, now or later. */
    protected abstract void onRequest(DataMap request, WearableAPIHelper wearableAPIHelper);

    /** Answers the watch that sent the request: with the data, or, when it is null, that permission is missing. */
    protected void reply(DataMap request, DataMap data, WearableAPIHelper wearableAPIHelper) {
        DataMap reply = new DataMap();
        reply.putString(MessageMediator.KEY_REQUEST_ID, request.getString(MessageMediator.KEY_REQUEST_ID));
        reply.putBoolean(MessageMediator.KEY_PERMISSION_GRANTED, data != null);
        if (data != null) {
            reply.putDataMap(MessageMediator.KEY_DATA, data);
        }
        wearableAPIHelper.putMessageToNode(request.getString(MessageMediator.KEY_NODE_ID),
                MessageMediator.REPLY_PATH + mKind, reply.toByteArray(), null);
    }
}
