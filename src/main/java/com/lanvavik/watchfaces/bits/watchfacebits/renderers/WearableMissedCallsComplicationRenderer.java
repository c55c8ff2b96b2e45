package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import android.Manifest;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.MissedCallsComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;

import java.util.Collections;
import java.util.List;

/**
 * Displays the phone's missed calls, read from its call log once permitted and then every minute.
 */
public class WearableMissedCallsComplicationRenderer
        extends MissedCallsComplicationRenderer
        implements WatchDataListener<DataMap> {

    private final MessageMediator mMessageMediator;

    public WearableMissedCallsComplicationRenderer(BitsComplicationSettingsModel settings,
                                                   BitsRendererPlatform platform,
                                                   MessageMediator messageMediator) {
        super(settings, platform);
        mMessageMediator = messageMediator;
    }

    @Override
    public List<String> getRequiredCompanionPermissions() {
        return Collections.singletonList(Manifest.permission.READ_CALL_LOG);
    }

    @Override
    public void onReadyForData() {
        super.onReadyForData();
        mMessageMediator.request(MessageMediator.MISSED_CALLS, new DataMap(), true, this);
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();
        mMessageMediator.removeListener(this);
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        if (hasPermission() && newTime.hasMinuteChanged(oldTime)) {
            mMessageMediator.request(MessageMediator.MISSED_CALLS, new DataMap(), false, this);
        }
    }

    @Override
    public void onWatchDataUpdated(DataMap data) {
        putDataMapLocal(BitsDataUri.MISSED_CALLS_DATA, BitsDataKey.MISSED_CALLS_DATA, data, null);
    }

    @Override
    public void onPermissionGranted() {
        if (!hasPermission()) {
            setHasPermission(true);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }

    @Override
    public void onPermissionDenied() {
        if (hasPermission()) {
            setHasPermission(false);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }
}
