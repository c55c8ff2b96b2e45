package com.lanvavik.clockwise.wearable.permissions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.clockwise.common.permissions.PermissionRequestItem;
import com.lanvavik.clockwise.common.permissions.PermissionsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Checks the permissions of a {@link PermissionsRequest}: the wearable items on this device, then
 * the companion items on the phone, whose companion service answers through {@link CompanionHandler}.
 * Unless the request is silent, the device that lacks a permission asks its user for it.
 */
public class PermissionsRequestor {

    public interface PermissionRequestListener {
        void onCompleted(PermissionsResponse permissionResponse);
    }

    private static final String REQUEST_PATH = "/permissions_request";
    private static final String RESPONSE_PATH = "/permissions_response";
    private static final String KEY_REQUEST_ID = "request_id";
    private static final String KEY_NODE_ID = "node_id";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_ASK = "ask";

    private final Context mContext;

    public PermissionsRequestor(Context context) {
        mContext = context;
    }

    public void request(PermissionsRequest request, final PermissionRequestListener listener) {
        final ArrayList<String> wearablePermissions = new ArrayList<>();
        final ArrayList<String> companionPermissions = new ArrayList<>();
        for (PermissionRequestItem item : request.getRequestItems()) {
            (item.isWearable() ? wearablePermissions : companionPermissions).addAll(item.getPermissions());
        }
        final boolean ask = !request.isRequestSilently();
        final PermissionsResponse response = new PermissionsResponse();

        PermissionsActivity.check(mContext, wearablePermissions, ask, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                putResults(response.getWearablePermissionResults(), wearablePermissions,
                        resultData.getStringArrayList(PermissionsActivity.KEY_GRANTED));
                if (companionPermissions.isEmpty()) {
                    listener.onCompleted(response);
                } else {
                    new CompanionRequest(companionPermissions, ask, response, listener);
                }
            }
        });
    }

    private static void putResults(Map<String, Boolean> results, List<String> permissions, List<String> granted) {
        for (String permission : permissions) {
            results.put(permission, granted.contains(permission));
        }
    }

    /**
     * Sends the companion permissions to the phone and completes the response with its answer.
     */
    private class CompanionRequest implements WearableAPIHelper.WearableAPIHelperListener, MessageApi.MessageListener {
        private final String mRequestId = UUID.randomUUID().toString();
        private final ArrayList<String> mPermissions;
        private final boolean mAsk;
        private final PermissionsResponse mResponse;
        private final PermissionRequestListener mListener;
        private final WearableAPIHelper mWearableAPIHelper;

        CompanionRequest(ArrayList<String> permissions, boolean ask, PermissionsResponse response, PermissionRequestListener listener) {
            mPermissions = permissions;
            mAsk = ask;
            mResponse = response;
            mListener = listener;
            mWearableAPIHelper = new WearableAPIHelper(mContext, this);
        }

        @Override
        public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
            Wearable.MessageApi.addListener(googleApiClient, this);
            DataMap message = new DataMap();
            message.putString(KEY_REQUEST_ID, mRequestId);
            message.putString(KEY_NODE_ID, mWearableAPIHelper.getLocalNodeId());
            message.putStringArrayList(KEY_PERMISSIONS, mPermissions);
            message.putBoolean(KEY_ASK, mAsk);
            mWearableAPIHelper.putMessage(REQUEST_PATH, message.toByteArray(), null);
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            if (!RESPONSE_PATH.equals(messageEvent.getPath())) {
                return;
            }
            DataMap answer = DataMap.fromByteArray(messageEvent.getData());
            if (!mRequestId.equals(answer.getString(KEY_REQUEST_ID))) {
                return;
            }
            Wearable.MessageApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), this);
            mWearableAPIHelper.onDestroy();
            putResults(mResponse.getCompanionPermissionResults(), mPermissions,
                    answer.getStringArrayList(PermissionsActivity.KEY_GRANTED));
            mListener.onCompleted(mResponse);
        }

        @Override
        public void onWearableAPIConnectionSuspended(int cause) {
        }

        @Override
        public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
        }
    }

    /**
     * The phone's side: checks (or asks for) the permissions a watch sent and answers that watch.
     */
    public static class CompanionHandler implements MessageReceivedHandler {
        private final Context mContext;

        public CompanionHandler(Context context) {
            mContext = context;
        }

        @Override
        public void onMessageReceived(String path, final DataMap dataMap, final WearableAPIHelper wearableAPIHelper) {
            PermissionsActivity.check(mContext, dataMap.getStringArrayList(KEY_PERMISSIONS), dataMap.getBoolean(KEY_ASK),
                    new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            DataMap answer = new DataMap();
                            answer.putString(KEY_REQUEST_ID, dataMap.getString(KEY_REQUEST_ID));
                            answer.putStringArrayList(PermissionsActivity.KEY_GRANTED,
                                    resultData.getStringArrayList(PermissionsActivity.KEY_GRANTED));
                            wearableAPIHelper.putMessageToNode(dataMap.getString(KEY_NODE_ID), RESPONSE_PATH,
                                    answer.toByteArray(), null);
                        }
                    });
        }

        @Override
        public List<String> getSupportedPaths() {
            return Collections.singletonList(REQUEST_PATH);
        }
    }
}
