package com.lanvavik.clockwise.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the Wearable API on creation and learns the local node id before it reports the
 * connection. Requests made before that wait and run once it is known.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient googleApiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult connectionResult);
    }

    public interface FetchDataMapCallback {
        /**
         * @param dataMap the item's map, or an empty map when there is no such item
         */
        void onDataMapFetched(DataMap dataMap);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final WearableAPIHelperListener mListener;
    private String mLocalNodeId = "";
    private final List<Runnable> mPendingRequests = new ArrayList<>();

    public WearableAPIHelper(Context context, WearableAPIHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult result) {
                Node node = result.getNode();
                if (node == null || !mGoogleApiClient.isConnected()) {
                    return;
                }
                List<Runnable> pending;
                synchronized (mPendingRequests) {
                    mLocalNodeId = node.getId();
                    pending = new ArrayList<>(mPendingRequests);
                    mPendingRequests.clear();
                }
                for (Runnable request : pending) {
                    request.run();
                }
                mListener.onWearableAPIConnected(mGoogleApiClient);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mListener.onWearableAPIConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mListener.onWearableAPIConnectionFailed(connectionResult);
    }

    /**
     * @return the local node id, or "" until it is known
     */
    public String getLocalNodeId() {
        return mLocalNodeId;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Runs the request now if the local node is known, otherwise once it is.
     */
    private void whenConnected(Runnable request) {
        synchronized (mPendingRequests) {
            if (mLocalNodeId.isEmpty()) {
                mPendingRequests.add(request);
                return;
            }
        }
        request.run();
    }

    public void putDataMap(final String path, final DataMap dataMap, final ResultCallback<DataApi.DataItemResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                PutDataMapRequest request = PutDataMapRequest.create(path);
                request.getDataMap().putAll(dataMap);
                setCallback(Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest()), callback);
            }
        });
    }

    /**
     * Fetches the item at the path on this node.
     */
    public void getLocalDataItem(final String path, final FetchDataMapCallback callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                getDataItem(new Uri.Builder().scheme("wear").authority(mLocalNodeId).path(path).build(), callback);
            }
        });
    }

    public void getDataItem(Uri uri, final FetchDataMapCallback callback) {
        getDataItem(uri, new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                callback.onDataMapFetched(result.getDataItem() != null
                        ? DataMapItem.fromDataItem(result.getDataItem()).getDataMap() : new DataMap());
            }
        });
    }

    public void getDataItem(final Uri uri, final ResultCallback<DataApi.DataItemResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(callback);
            }
        });
    }

    /**
     * Sends the message to every connected node.
     */
    public void putMessage(final String path, final byte[] data, final ResultCallback<MessageApi.SendMessageResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        for (Node node : result.getNodes()) {
                            putMessageToNode(node.getId(), path, data, callback);
                        }
                    }
                });
            }
        });
    }

    public void putMessageToNode(final String nodeId, final String path, final byte[] data,
                                 final ResultCallback<MessageApi.SendMessageResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                setCallback(Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, data), callback);
            }
        });
    }

    private static <R extends Result> void setCallback(PendingResult<R> pendingResult, ResultCallback<R> callback) {
        if (callback != null) {
            pendingResult.setResultCallback(callback);
        }
    }

    public void onDestroy() {
        synchronized (mPendingRequests) {
            mPendingRequests.clear();
        }
        mGoogleApiClient.disconnect();
    }
}
