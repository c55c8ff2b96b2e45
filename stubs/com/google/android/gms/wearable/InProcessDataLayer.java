// Stand-in for the Wear data layer that Google Play services runs on a device, kept in this
// process (see Wearable). One local node (the watch) and one connected peer (the phone), with fixed
// ids. Data items live under wear://<local node id><path>; a put that changes an item's bytes
// tells every DataListener. A message to either node goes to every MessageListener and to each
// WearableListenerService that the manifest declares with the BIND_LISTENER action, created on its
// first message as Play services would start it, and kept; its source is the local node. A message
// to any other node fails. Listeners and callbacks are called on the main looper. The layer belongs
// to one Application: a call through a client of another one (a new app process, as each
// Robolectric test has) starts from an empty layer. The peer runs this same app, so its
// capabilities are the ones the app declares in its android_wear_capabilities array.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class InProcessDataLayer implements DataApi, MessageApi, NodeApi, CapabilityApi {

    static final InProcessDataLayer INSTANCE = new InProcessDataLayer();

    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Node LOCAL_NODE = new DeviceNode("watch", "Watch");
    private static final Node PEER_NODE = new DeviceNode("phone", "Phone");

    private Context mApplication;
    private final Map<String, DataItem> mItems = new HashMap<String, DataItem>();
    private final List<DataListener> mDataListeners = new ArrayList<DataListener>();
    private final List<MessageListener> mMessageListeners = new ArrayList<MessageListener>();
    private final Map<String, WearableListenerService> mServices = new HashMap<String, WearableListenerService>();
    private int mNextRequestId = 1;

    private InProcessDataLayer() {
    }

    private void useApplicationOf(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (application != mApplication) {
            mApplication = application;
            mItems.clear();
            mDataListeners.clear();
            mMessageListeners.clear();
            mServices.clear();
        }
    }

    private static String key(String nodeId, String path) {
        return new Uri.Builder().scheme("wear").authority(nodeId).path(path).build().toString();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        useApplicationOf(client);
        String key = key(LOCAL_NODE.getId(), request.getUri().getPath());
        final StoredItem item = new StoredItem(Uri.parse(key), request.getData().clone());
        DataItem previous = mItems.put(key, item);
        if (previous == null || !Arrays.equals(previous.getData(), item.getData())) {
            for (final DataListener listener : new ArrayList<DataListener>(mDataListeners)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        List<DataEvent> events = Collections.<DataEvent>singletonList(new ChangeEvent(item));
                        listener.onDataChanged(new DataEventBuffer(events));
                    }
                });
            }
        }
        return new PendingResult<DataItemResult>(new Answer(Status.SUCCESS, item, 0, null));
    }

    @Override
    public synchronized PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        useApplicationOf(client);
        DataItem item = mItems.get(key(uri.getAuthority(), uri.getPath()));
        return new PendingResult<DataItemResult>(new Answer(Status.SUCCESS, item, 0, null));
    }

    @Override
    public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        useApplicationOf(client);
        if (!LOCAL_NODE.getId().equals(nodeId) && !PEER_NODE.getId().equals(nodeId)) {
            Status failed = new Status(TARGET_NODE_NOT_CONNECTED);
            return new PendingResult<SendMessageResult>(new Answer(failed, null, 0, null));
        }
        final SentMessage message = new SentMessage(mNextRequestId++, path, data, LOCAL_NODE.getId());
        for (final MessageListener listener : new ArrayList<MessageListener>(mMessageListeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageReceived(message);
                }
            });
        }
        Intent bind = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                .setPackage(mApplication.getPackageName());
        for (ResolveInfo info : mApplication.getPackageManager().queryIntentServices(bind, 0)) {
            final String className = info.serviceInfo.name;
            final Context application = mApplication;
            post(new Runnable() {
                @Override
                public void run() {
                    WearableListenerService service = service(application, className);
                    if (service != null) {
                        service.onMessageReceived(message);
                    }
                }
            });
        }
        return new PendingResult<SendMessageResult>(new Answer(Status.SUCCESS, null, message.getRequestId(), null));
    }

    /** The running service of that class, created and started on first use; null once the layer was reset. */
    private synchronized WearableListenerService service(Context application, String className) {
        if (application != mApplication) {
            return null;
        }
        WearableListenerService service = mServices.get(className);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(className).newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, application);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot start " + className, e);
            }
            mServices.put(className, service);
            service.onCreate();
        }
        return service;
    }

    @Override
    public synchronized PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        useApplicationOf(client);
        return new PendingResult<GetLocalNodeResult>(new Answer(Status.SUCCESS, null, 0, Arrays.asList(LOCAL_NODE)));
    }

    @Override
    public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        useApplicationOf(client);
        return new PendingResult<GetConnectedNodesResult>(
                new Answer(Status.SUCCESS, null, 0, Arrays.asList(PEER_NODE)));
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        return listen(client, mDataListeners, listener, true);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        return listen(client, mDataListeners, listener, false);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        return listen(client, mMessageListeners, listener, true);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        return listen(client, mMessageListeners, listener, false);
    }

    private synchronized <L> PendingResult<Status> listen(GoogleApiClient client, List<L> listeners, L listener,
            boolean add) {
        useApplicationOf(client);
        if (add) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public synchronized PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
            int nodeFilter) {
        useApplicationOf(client);
        int declared = mApplication.getResources().getIdentifier("android_wear_capabilities", "array",
                mApplication.getPackageName());
        boolean peerHasIt = declared != 0
                && Arrays.asList(mApplication.getResources().getStringArray(declared)).contains(capability);
        Set<Node> nodes = peerHasIt ? Collections.singleton(PEER_NODE) : Collections.<Node>emptySet();
        return new PendingResult<GetCapabilityResult>(new Capability(capability, nodes));
    }

    // The two nodes never connect or disconnect, so a node listener has nothing to hear.
    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** One result type for every call here: each caller reads only its own part. */
    private static final class Answer implements DataItemResult, SendMessageResult, GetLocalNodeResult,
            GetConnectedNodesResult {
        private final Status mStatus;
        private final DataItem mItem;
        private final int mRequestId;
        private final List<Node> mNodes;

        Answer(Status status, DataItem item, int requestId, List<Node> nodes) {
            mStatus = status;
            mItem = item;
            mRequestId = requestId;
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public DataItem getDataItem() {
            return mItem;
        }

        @Override
        public int getRequestId() {
            return mRequestId;
        }

        @Override
        public Node getNode() {
            return mNodes.get(0);
        }

        @Override
        public List<Node> getNodes() {
            return mNodes;
        }
    }

    private static final class Capability implements GetCapabilityResult, CapabilityInfo {
        private final String mName;
        private final Set<Node> mNodes;

        Capability(String name, Set<Node> nodes) {
            mName = name;
            mNodes = nodes;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        @Override
        public CapabilityInfo getCapability() {
            return this;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Set<Node> getNodes() {
            return mNodes;
        }
    }

    private static final class StoredItem implements DataItem {
        private final Uri mUri;
        private final byte[] mData;

        StoredItem(Uri uri, byte[] data) {
            mUri = uri;
            mData = data;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public byte[] getData() {
            return mData.clone();
        }

        @Override
        public DataItem freeze() {
            return this;
        }
    }

    private static final class ChangeEvent implements DataEvent {
        private final DataItem mItem;

        ChangeEvent(DataItem item) {
            mItem = item;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return mItem;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }
    }

    private static final class SentMessage implements MessageEvent {
        private final int mRequestId;
        private final String mPath;
        private final byte[] mData;
        private final String mSourceNodeId;

        SentMessage(int requestId, String path, byte[] data, String sourceNodeId) {
            mRequestId = requestId;
            mPath = path;
            mData = data;
            mSourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return mRequestId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public String getSourceNodeId() {
            return mSourceNodeId;
        }
    }

    private static final class DeviceNode implements Node {
        private final String mId;
        private final String mDisplayName;

        DeviceNode(String id, String displayName) {
            mId = id;
            mDisplayName = displayName;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }
}
