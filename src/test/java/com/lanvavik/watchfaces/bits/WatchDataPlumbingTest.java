/*
 * Checks WearableAPIHelper's data item fetch and message delivery under Robolectric. setUp builds
 * a helper whose listener ignores connection events; fetchLocal runs a fetch and idles the main
 * looper so the callback has run before the result is read. One test fetches an item that was
 * never written, the other sends a configuration message to the watch and reads it back from the
 * watch's configuration path.
 */
package com.lanvavik.watchfaces.bits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WatchDataPlumbingTest {

    private Context mContext;
    private WearableAPIHelper mHelper;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHelper = new WearableAPIHelper(mContext, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
            }
        });
    }

    private DataMap fetchLocal(String path) {
        // The AtomicReference lets the anonymous callback hand back a result the method can
        // return; it stays null if the callback never runs.
        final AtomicReference<DataMap> fetched = new AtomicReference<>();
        mHelper.getLocalDataItem(path, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                fetched.set(dataMap);
            }
        });
        // The result is read only after the main looper has run its queued work, so work the fetch
        // posted there has finished.
        shadowOf(Looper.getMainLooper()).idle();
        return fetched.get();
    }

    /** A fresh watch has no configuration: the fetch still answers, with an empty map. */
    @Test
    public void missingItemFetchesAsEmptyMap() {
        // Items sit at "/" + node + the configuration path; nothing was put under /watch, so the
        // fetch is expected to answer with an empty map rather than null.
        assertEquals(new DataMap(), fetchLocal("/watch" + mContext.getString(R.string.data_path_config_data)));
    }

    /** The phone sends a configuration to the watch while no face runs. */
    @Test
    public void configMessageIsStoredAtTheWatchsConfigPath() {
        DataMap config = new DataMap();
        config.putString("bits_model", "{\"analog_clock\":true}");

        // Sent to the node named watch on the configuration update path; the callback is null
        // because the send result isn't checked.
        mHelper.putMessageToNode("watch", mContext.getString(R.string.data_path_config_update),
                config.toByteArray(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The map is expected unchanged at the receiving node's configuration path, keyed by the
        // local node id, so the message to watch has to land on the helper's own node.
        assertEquals(config, fetchLocal("/" + mHelper.getLocalNodeId() + mContext.getString(R.string.data_path_config_data)));
    }
}
