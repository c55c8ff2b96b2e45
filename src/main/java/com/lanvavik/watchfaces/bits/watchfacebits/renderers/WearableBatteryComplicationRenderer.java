package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BatteryComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;

/**
 * Displays the watch's battery level, from the battery broadcast, and the phone's, asked of the
 * phone once added and then every minute.
 */
public class WearableBatteryComplicationRenderer
        extends BatteryComplicationRenderer
        implements WatchDataListener<DataMap> {

    private final MessageMediator mMessageMediator;
    private int mWatchLevel = -1;
    private int mPhoneLevel = -1;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWatchLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            putBatteryData();
        }
    };

    public WearableBatteryComplicationRenderer(BitsComplicationSettingsModel settings,
                                               BitsRendererPlatform platform,
                                               MessageMediator messageMediator) {
        super(settings, platform);
        mMessageMediator = messageMediator;
    }

    @Override
    public void onAddedToLayout() {
        super.onAddedToLayout();
        getContext().registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mMessageMediator.request(MessageMediator.BATTERY, new DataMap(), true, this);
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();
        getContext().unregisterReceiver(mBatteryReceiver);
        mMessageMediator.removeListener(this);
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        if (newTime.hasMinuteChanged(oldTime)) {
            mMessageMediator.request(MessageMediator.BATTERY, new DataMap(), false, this);
        }
    }

    @Override
    public void onWatchDataUpdated(DataMap data) {
        mPhoneLevel = data.getInt(BitsDataKey.BATTERY_PHONE_LEVEL.toString(), -1);
        putBatteryData();
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
    }

    /** Both levels go in one item, as each put replaces the whole item. */
    private void putBatteryData() {
        DataMap data = new DataMap();
        data.putInt(BitsDataKey.BATTERY_WATCH_LEVEL.toString(), mWatchLevel);
        data.putInt(BitsDataKey.BATTERY_PHONE_LEVEL.toString(), mPhoneLevel);
        putDataMapLocal(BitsDataUri.BATTERY_DATA, BitsDataKey.BATTERY_DATA, data, null);
    }
}
