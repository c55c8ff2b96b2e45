package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.format.DateUtils;

import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.StepComplicationRenderer;

/**
 * Displays today's steps from the watch's step counter, which counts from the last boot: the
 * count at the last reading of an earlier day (or 0 after a reboot) is taken off.
 */
public class WearableStepComplicationRenderer extends StepComplicationRenderer
        implements SensorEventListener {

    private int mDayStartCount = 0;
    private int mLastCount = 0;
    private long mLastReadingTime = 0;

    public WearableStepComplicationRenderer(BitsComplicationSettingsModel settings,
                                            BitsRendererPlatform platform) {
        super(settings, platform);
    }

    private SensorManager getSensorManager() {
        return (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onAddedToLayout() {
        super.onAddedToLayout();
        Sensor stepCounter = getSensorManager().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            getSensorManager().registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();
        getSensorManager().unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int count = (int) event.values[0];
        if (count < mLastCount) {
            mDayStartCount = 0;
        } else if (mLastReadingTime > 0 && !DateUtils.isToday(mLastReadingTime)) {
            mDayStartCount = mLastCount;
        }
        mLastCount = count;
        mLastReadingTime = System.currentTimeMillis();
        putIntLocal(BitsDataUri.STEP_DATA, BitsDataKey.STEP_COUNT, count - mDayStartCount, null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
