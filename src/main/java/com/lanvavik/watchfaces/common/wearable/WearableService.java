/*
 * Receives messages on the listener service's thread and reposts each to the main thread, where
 * the pending queue and the handlers are used without locks. Until the helper reports a local node
 * id, messages are queued. The queue is flushed in arrival order when the helper connects. Each
 * message is decoded once and handed to every handler whose supported paths include its path.
 */
package com.lanvavik.watchfaces.common.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each received message, on the main thread, to the handlers in {@link #mMessageHandlers}
 * whose supported paths hold its path. Messages wait until the helper knows the local node id.
 */
public class WearableService extends WearableListenerService implements WearableAPIHelper.WearableAPIHelperListener {

    /**
     * Filled by subclasses. A message can reach more than one handler, in list order.
     */
    protected List<MessageReceivedHandler> mMessageHandlers = new ArrayList<>();

    private WearableAPIHelper mWearableAPIHelper;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only touched from main-thread runnables.
     */
    private final List<MessageEvent> mPendingMessages = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mWearableAPIHelper = new WearableAPIHelper(this, this);
    }

    @Override
    public void onDestroy() {
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // While the id is empty, the message waits for onWearableAPIConnected.
                if (mWearableAPIHelper.getLocalNodeId().isEmpty()) {
                    mPendingMessages.add(messageEvent);
                } else {
                    dispatchMessage(messageEvent);
                }
            }
        });
    }

    private void dispatchMessage(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        byte[] data = messageEvent.getData();
        // A message with no payload gives handlers an empty map, not null.
        DataMap dataMap = data == null ? new DataMap() : DataMap.fromByteArray(data);
        for (MessageReceivedHandler handler : mMessageHandlers) {
            if (handler.getSupportedPaths().contains(path)) {
                handler.onMessageReceived(path, dataMap, mWearableAPIHelper);
            }
        }
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        for (MessageEvent messageEvent : mPendingMessages) {
            dispatchMessage(messageEvent);
        }
        // Cleared only after every waiting message has been dispatched.
        mPendingMessages.clear();
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
        // Requests wait in the helper until it connects again.
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
        // Nothing to hand on: waiting messages stay queued.
    }
}
