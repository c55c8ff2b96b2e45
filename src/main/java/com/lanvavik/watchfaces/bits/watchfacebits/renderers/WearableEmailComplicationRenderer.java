package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import android.Manifest;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.EmailComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;

import java.util.Arrays;
import java.util.List;

/**
 * Displays the phone's unread email, counted in its Gmail accounts once permitted and then every
 * minute.
 */
public class WearableEmailComplicationRenderer
        extends EmailComplicationRenderer
        implements WatchDataListener<DataMap> {

    private final MessageMediator mMessageMediator;

    public WearableEmailComplicationRenderer(BitsComplicationSettingsModel settings,
                                             BitsRendererPlatform platform,
                                             MessageMediator messageMediator) {
        super(settings, platform);
        mMessageMediator = messageMediator;
    }

    @Override
    public List<String> getRequiredCompanionPermissions() {
        return Arrays.asList(Manifest.permission.GET_ACCOUNTS,
                "com.google.android.gm.permission.READ_CONTENT_PROVIDER");
    }

    @Override
    public void onReadyForData() {
        super.onReadyForData();
        mMessageMediator.request(MessageMediator.UNREAD_EMAIL, new DataMap(), true, this);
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
            mMessageMediator.request(MessageMediator.UNREAD_EMAIL, new DataMap(), false, this);
        }
    }

    @Override
    public void onWatchDataUpdated(DataMap data) {
        putDataMapLocal(BitsDataUri.EMAIL_DATA, BitsDataKey.UNREAD_EMAIL_DATA, data, null);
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
