package com.lanvavik.watchfaces.bits.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleDefault;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearConfigColorSelectActivityTest {

    /** W16: the picker lists the watch's configuration; tapping the central row stores that colour. */
    @Test
    public void tappingTheCentralRowStoresItsColourInTheWatchConfiguration() {
        WearableAPIHelper helper = new WearableAPIHelper(RuntimeEnvironment.getApplication(), new Listener());
        shadowOf(Looper.getMainLooper()).idle();
        String configPath = DataApiUtil.addNodeIdToPath(helper.getLocalNodeId(),
                RuntimeEnvironment.getApplication().getString(R.string.data_path_config_data));
        DataMap config = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(BitsSettingsModel.createEmptyModel(true), config);
        helper.putDataMap(configPath, config, null);
        shadowOf(Looper.getMainLooper()).idle();

        WearConfigColorSelectActivity activity = Robolectric.setupActivity(WearConfigColorSelectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        WearableListView list = (WearableListView) activity.findViewById(R.id.wearable_List);
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        final List<DataMap> stored = new ArrayList<>();
        helper.getLocalDataItem(configPath, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                stored.add(dataMap);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        BitsSettingsModel model = BitsDataMapUtility.getModelFromDataMap(stored.get(0));
        BitsStyle style = model.createStyleFromStyleSettings();
        assertEquals(BitsStyleType.DEFAULT, model.getActiveStyleType());
        assertEquals(new BitsStyleDefault().getColorOptions().get(3).getColor(), style.getHighlightColor());
    }

    private static class Listener implements WearableAPIHelper.WearableAPIHelperListener {
        @Override
        public void onWearableAPIConnected(GoogleApiClient client) {
        }

        @Override
        public void onWearableAPIConnectionSuspended(int cause) {
        }

        @Override
        public void onWearableAPIConnectionFailed(ConnectionResult result) {
        }
    }
}
