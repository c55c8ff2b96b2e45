package com.lanvavik.watchfaces.common.companion.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.CompanionRequestHandler;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

/**
 * Answers the phone's battery level in percent, or -1 when it is not known.
 */
public class BatteryRequestHandler extends CompanionRequestHandler {

    public BatteryRequestHandler(Context context) {
        super(context, MessageMediator.BATTERY);
    }

    @Override
    protected void onRequest(DataMap request, WearableAPIHelper wearableAPIHelper) {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        if (battery != null) {
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }

        DataMap data = new DataMap();
        data.putInt(BitsDataKey.BATTERY_PHONE_LEVEL.toString(), level);
        reply(request, data, wearableAPIHelper);
    }
}
