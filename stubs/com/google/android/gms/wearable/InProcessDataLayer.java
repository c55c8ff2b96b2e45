// Stand-in for the Wear data layer that Google Play services runs on a device, kept in this
// process (see Wearable). One local node (the watch) and one connected peer (the phone), with fixed
// ids. Data items live under wear://<local node id><path>; a put that changes an item's bytes
// tells every DataListener. A message to either node goes to every MessageListener and to each
// WearableListenerService that the manifest declares with the BIND_LISTENER action, created on its
// first message as Play services would start it, and kept. A message
// to any other node fails. Listeners and callbacks are called on the main looper. The layer belongs
// to one Application: a call through a client of another one (a new app process, as each
// Robolectric test has) starts from an empty layer, and a late call from an ended one reaches
// nobody. The peer runs this same app, so its capabilities are the ones the app declares in its
// android_wear_capabilities array.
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
import java.util.WeakHashMap;

final class InProcessDataLayer implements DataApi, MessageApi, NodeApi, CapabilityApi {

    static final InProcessDataLayer INSTANCE = new InProcessDataLayer();

    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static final Node LOCAL_NODE = new DeviceNode("watch", "Watch");
    private static final Node PEER_NODE = new DeviceNode("phone", "Phone");

    /** What one app process holds. */
    private static final class Layer {
        final Context mApplication;
        final Map<String, DataItem> mItems = new HashMap<String, DataItem>();
        final List<DataListener> mDataListeners = new ArrayList<DataListener>();
        final List<MessageListener> mMessageListeners = new ArrayList<MessageListener>();
        final Map<String, WearableListenerService> mServices = new HashMap<String, WearableListenerService>();

        Layer(Context application) {
            mApplication = application;
        }
    }

    private Layer mLayer;
    private final Set<Context> mEndedApplications = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    private InProcessDataLayer() {
    }

    /**
     * The layer of the client's app: a new app gets an empty one; a late call from an app that has
     * ended reaches nobody.
     */
    private Layer layerOf(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (mLayer == null || mLayer.mApplication != application) {
            if (mEndedApplications.contains(application)) {
                return new Layer(application);
            }
            if (mLayer != null) {
                mEndedApplications.add(mLayer.mApplication);
            }
            mLayer = new Layer(application);
        }
        return mLayer;
    }

    private static String key(String nodeId, String path) {
        return new Uri.Builder().scheme("wear").authority(nodeId).path(path).build().toString();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Layer layer = layerOf(client);
        String key = key(LOCAL_NODE.getId(), request.getUri().getPath());
        final StoredItem item = new StoredItem(Uri.parse(key), request.getData().clone());
        DataItem previous = layer.mItems.put(key, item);
        if (previous == null || !Arrays.equals(previous.getData(), item.getData())) {
            // Only DataListeners hear the change; a WearableListenerService gets no onDataChanged
            // here, though Play services also delivers data events to such services.
            for (final DataListener listener : new ArrayList<DataListener>(layer.mDataListeners)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        List<DataEvent> events = Collections.<DataEvent>singletonList(new ChangeEvent(item));
                        listener.onDataChanged(new DataEventBuffer(events));
                    }
                });
            }
        }
        return new PendingResult<DataItemResult>(new Answer(Status.SUCCESS, item, null));
    }

    @Override
    public synchronized PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        Layer layer = layerOf(client);
        DataItem item = layer.mItems.get(key(uri.getAuthority(), uri.getPath()));
        return new PendingResult<DataItemResult>(new Answer(Status.SUCCESS, item, null));
    }

    @Override
    public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        Layer layer = layerOf(client);
        if (!LOCAL_NODE.getId().equals(nodeId) && !PEER_NODE.getId().equals(nodeId)) {
            Status failed = new Status(TARGET_NODE_NOT_CONNECTED);
            return new PendingResult<SendMessageResult>(new Answer(failed, null, null));
        }
        final SentMessage message = new SentMessage(path, data);
        // These are this app's own listeners even when the phone is the target; in Play services a
        // message reaches only the listeners on the target node.
        for (final MessageListener listener : new ArrayList<MessageListener>(layer.mMessageListeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageReceived(message);
                }
            });
        }
        Intent bind = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                .setPackage(layer.mApplication.getPackageName());
        for (ResolveInfo info : layer.mApplication.getPackageManager().queryIntentServices(bind, 0)) {
            final String className = info.serviceInfo.name;
            final Layer target = layer;
            // The service is called on the main looper here, whereas Play services calls
            // WearableListenerService callbacks on a background thread.
            post(new Runnable() {
                @Override
                public void run() {
                    WearableListenerService service = service(target, className);
                    if (service != null) {
                        service.onMessageReceived(message);
                    }
                }
            });
        }
        return new PendingResult<SendMessageResult>(new Answer(Status.SUCCESS, null, null));
    }

    /** The running service of that class, created and started on first use; null once its app has ended. */
    private synchronized WearableListenerService service(Layer layer, String className) {
        if (layer != mLayer) {
            return null;
        }
        WearableListenerService service = layer.mServices.get(className);
        if (service == null) {
            try {
                // The service is made by reflection and given the Application as its base context,
                // outside Android's service lifecycle, so it gets no onBind and never onDestroy,
                // unlike a service that Play services binds and later unbinds.
                service = (WearableListenerService) Class.forName(className).newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, layer.mApplication);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot start " + className, e);
            }
            layer.mServices.put(className, service);
            service.onCreate();
        }
        return service;
    }

    @Override
    public synchronized PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        layerOf(client);
        return new PendingResult<GetLocalNodeResult>(new Answer(Status.SUCCESS, null, Arrays.asList(LOCAL_NODE)));
    }

    @Override
    public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        layerOf(client);
        return new PendingResult<GetConnectedNodesResult>(
                new Answer(Status.SUCCESS, null, Arrays.asList(PEER_NODE)));
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        layerOf(client).mDataListeners.add(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        layerOf(client).mDataListeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        layerOf(client).mMessageListeners.add(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        layerOf(client).mMessageListeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public synchronized PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
            int nodeFilter) {
        // The nodeFilter is not read: with the phone always connected, FILTER_ALL and
        // FILTER_REACHABLE give the same set here, and the watch itself is never among the nodes.
        Layer layer = layerOf(client);
        int declared = layer.mApplication.getResources().getIdentifier("android_wear_capabilities", "array",
                layer.mApplication.getPackageName());
        boolean peerHasIt = declared != 0
                && Arrays.asList(layer.mApplication.getResources().getStringArray(declared)).contains(capability);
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
        private final List<Node> mNodes;

        Answer(Status status, DataItem item, List<Node> nodes) {
            mStatus = status;
            mItem = item;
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
        private final String mPath;
        private final byte[] mData;

        SentMessage(String path, byte[] data) {
            mPath = path;
            mData = data;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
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
    }
}
