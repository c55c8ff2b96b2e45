package com.lanvavik.watchfaces.common.wearable.config;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;

/**
 * A watch settings screen with its own {@link WearableAPIHelper}. Subclasses load the
 * configuration once connected and apply it in {@link #onConfigurationChanged(DataMap)}.
 */
public abstract class WearableConfigActivity extends Activity implements WearableAPIHelper.WearableAPIHelperListener {

    private WearableAPIHelper mWearableAPIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWearableAPIHelper = new WearableAPIHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    protected WearableAPIHelper getWearableAPIHelper() {
        return mWearableAPIHelper;
    }

    /**
     * Applies a configuration map, which may be empty when none is stored.
     */
    public abstract void onConfigurationChanged(DataMap configDataMap);

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
    }
}
