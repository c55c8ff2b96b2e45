package com.lanvavik.watchfaces.common.wearable.data;

import com.google.android.gms.wearable.DataMap;

import java.util.Collections;
import java.util.List;

/**
 * Base of the watch's clients for one kind of phone data: sends the kind's requests through a
 * {@link MessageMediator} and hands each answer on to its listener as a model.
 */
public abstract class CompanionDataClient<T> implements WatchDataListener<DataMap> {

    private final String mKind;
    private final WatchDataListener<T> mListener;
    private final MessageMediator mMessageMediator;

    protected CompanionDataClient(String kind, WatchDataListener<T> listener, MessageMediator messageMediator) {
        mKind = kind;
        mListener = listener;
        mMessageMediator = messageMediator;
    }

    /** The permissions the kind needs on the watch: none, unless a client says otherwise. */
    public List<String> getRequiredWearablePermissions() {
        return Collections.emptyList();
    }

    /** The permissions the kind needs on the phone: none, unless a client says otherwise. */
    public List<String> getRequiredCompanionPermissions() {
        return Collections.emptyList();
    }

    protected void request(DataMap request, boolean force) {
        mMessageMediator.request(mKind, request, force, this);
    }

    /** The model of an answer's data. */
    protected abstract T toModel(DataMap data);

    public void onDestroy() {
        mMessageMediator.removeListener(this);
    }

    @Override
    public void onWatchDataUpdated(DataMap data) {
        mListener.onWatchDataUpdated(toModel(data));
    }

    @Override
    public void onPermissionGranted() {
        mListener.onPermissionGranted();
    }

    @Override
    public void onPermissionDenied() {
        mListener.onPermissionDenied();
    }
}
