/*
 * Sends each request as a message to every reachable node with the given capability, on the path
 * REQUEST_PATH plus the kind. The message carries a fresh request id and the local node id.
 * Replies on REPLY_PATH are matched back to the waiting listener by that id. Sends made before the
 * first connection are queued and run when it arrives. A repeated, unforced request from the same
 * listener within five minutes is dropped.
 */
package com.lanvavik.watchfaces.common.wearable.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The watch's {@link MessageMediator}: sends requests to the nodes that have the capability the
 * phone answers under, and hands the answers to the waiting listeners.
 */
public class CompanionClient implements MessageMediator, WearableAPIHelper.WearableAPIHelperListener,
        MessageApi.MessageListener {

    /** How long a request that is not forced is skipped when it equals the listener's last one. */
    private static final long REPEAT_INTERVAL_MILLIS = 5 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * The capability whose reachable nodes receive the requests.
     */
    private final String mCapability;
    private final WearableAPIHelper mWearableAPIHelper;
    /** By request id. */
    private final Map<String, WatchDataListener<DataMap>> mWaitingListeners = new HashMap<>();
    /**
     * The last sent request and its send time, per listener, used to skip repeats.
     */
    private final Map<WatchDataListener<DataMap>, DataMap> mLastRequests = new HashMap<>();
    private final Map<WatchDataListener<DataMap>, Long> mLastRequestTimes = new HashMap<>();
    /** Sends waiting for the connection. */
    private final List<Runnable> mPendingSends = new ArrayList<>();
    /**
     * Set on the first connection and never reset, so sends after a suspension go out directly.
     */
    private boolean mConnected;

    public CompanionClient(String capability, Context context) {
        mCapability = capability;
        mWearableAPIHelper = new WearableAPIHelper(context, this);
    }

    @Override
    public void request(final String kind, DataMap request, boolean force, WatchDataListener<DataMap> listener) {
        long now = System.currentTimeMillis();
        // For an equal request, one 3 minutes later is skipped and one 6 minutes later is sent. A
        // listener's first request is never skipped, because equals(null) is false, and the time
        // lookup is not reached.
        if (!force && request.equals(mLastRequests.get(listener))
                && now - mLastRequestTimes.get(listener) < REPEAT_INTERVAL_MILLIS) {
            return;
        }
        mLastRequests.put(listener, request);
        mLastRequestTimes.put(listener, now);

        String requestId = UUID.randomUUID().toString();
        // Keeps at most one outstanding request per listener. A late reply to an older request no
        // longer finds its id and is dropped.
        mWaitingListeners.values().remove(listener);
        mWaitingListeners.put(requestId, listener);

        final DataMap message = new DataMap();
        // A copy, so the request id and node id never enter the caller's map or the repeat
        // comparison.
        message.putAll(request);
        message.putString(KEY_REQUEST_ID, requestId);
        Runnable send = new Runnable() {
            @Override
            public void run() {
                // The node id is added at send time, because a queued send runs only after
                // connection.
                message.putString(KEY_NODE_ID, mWearableAPIHelper.getLocalNodeId());
                sendToCapableNodes(REQUEST_PATH + kind, message.toByteArray());
            }
        };
        if (mConnected) {
            send.run();
        } else {
            mPendingSends.add(send);
        }
    }

    private void sendToCapableNodes(final String path, final byte[] data) {
        // Asynchronous. If the lookup fails, nothing is sent and the listener stays waiting.
        Wearable.CapabilityApi.getCapability(mWearableAPIHelper.getGoogleApiClient(), mCapability,
                CapabilityApi.FILTER_REACHABLE).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(CapabilityApi.GetCapabilityResult result) {
                if (result.getStatus().isSuccess()) {
                    for (Node node : result.getCapability().getNodes()) {
                        mWearableAPIHelper.putMessageToNode(node.getId(), path, data, null);
                    }
                }
            }
        });
    }

    @Override
    public void removeListener(WatchDataListener<DataMap> listener) {
        // Removes the listener's single waiting entry, since request keeps at most one.
        mWaitingListeners.values().remove(listener);
        mLastRequests.remove(listener);
        mLastRequestTimes.remove(listener);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (!messageEvent.getPath().startsWith(REPLY_PATH)) {
            return;
        }
        DataMap reply = DataMap.fromByteArray(messageEvent.getData());
        // Removed so that each request id is answered at most once.
        WatchDataListener<DataMap> listener = mWaitingListeners.remove(reply.getString(KEY_REQUEST_ID));
        if (listener == null) {
            return;
        }
        // A granted reply calls onPermissionGranted, then passes the data. A denied reply carries
        // no data.
        if (reply.getBoolean(KEY_PERMISSION_GRANTED)) {
            listener.onPermissionGranted();
            listener.onWatchDataUpdated(reply.getDataMap(KEY_DATA));
        } else {
            listener.onPermissionDenied();
        }
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        // Ignores repeat connection callbacks, so the listener is added only once.
        if (mConnected) {
            return;
        }
        mConnected = true;
        Wearable.MessageApi.addListener(googleApiClient, this);
        // Queued sends run in the order they were requested.
        for (Runnable send : mPendingSends) {
            send.run();
        }
        mPendingSends.clear();
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
    }

    public void onDestroy() {
        // Waiting listeners and queued sends are dropped, so no listener is called after this.
        Wearable.MessageApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), this);
        mWearableAPIHelper.onDestroy();
        mWaitingListeners.clear();
        mPendingSends.clear();
    }
}
