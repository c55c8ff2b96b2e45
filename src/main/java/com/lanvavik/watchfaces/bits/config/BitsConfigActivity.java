/*
 * Companion-side configuration screen for a watch face: it shows a tabbed pager of style and
 * complication fragments above a live preview, and keeps one shared BitsSettingsModel in sync with
 * a paired watch. onCreate reads the watch's peer id from the launch intent, builds the pager and
 * the preview, and starts a self-reposting redraw loop. Once WearableAPIHelper reports a
 * connection, Data and Message listeners are registered and the watch's system data (shape) and
 * config item are fetched. Incoming config replaces mBitsSettingsModel and is fanned out to
 * fragments and the renderer, while user edits mutate that model and pushSettingsModel sends the
 * whole model to the watch as a message.
 */
package com.lanvavik.watchfaces.bits.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigListEntry;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Receives Wear data and message callbacks only after onWearableAPIConnected registers it with the
 * client, and helper connection callbacks from the WearableAPIHelper built in onCreate.
 */
public class BitsConfigActivity
        extends AppCompatActivity
        implements DataApi.DataListener, MessageApi.MessageListener,
                   WearableAPIHelper.WearableAPIHelperListener {

    /**
     * Intent extra keys read back in onActivityResult: the complication type as a Serializable and
     * that complication's settings model as JSON.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_SETTINGS_MODEL_JSON = "extra_settings_model";

    /**
     * onActivityResult acts only on results carrying this code together with RESULT_OK.
     */
    public static final int SETTINGS_ACTIVITY_REQUEST_CODE = 42;

    private static String TAG = BitsConfigActivity.class.getSimpleName();
    private WearableAPIHelper mWearableAPIHelper;
    /**
     * Node id of the target watch, from the launch intent; used as the data URI authority, as the
     * node prefix of data paths, as the message target, and to filter incoming complication
     * messages.
     */
    private String mPeerId;
    private GoogleApiClient mGoogleApiClient;
    private BitsConfigFace mFaceRenderer;
    /**
     * Handler and runnable of the preview redraw loop; onDestroy removes the runnable from this
     * handler to stop it.
     */
    private Handler mUpdateHandler = null;
    private Runnable mUpdateRunnable = null;
    /**
     * Shared settings model; null until refreshConfig or a data change delivers one, so methods
     * that guard on null ignore edits made before that.
     */
    private BitsSettingsModel mBitsSettingsModel;
    // watch face should be square unless we receive a message that the watch is actually round.
    private WatchShape mWatchShape = WatchShape.SQUARE;
    /**
     * Created during construction, so posted runnables run on the thread that built the activity;
     * off-thread callbacks are funnelled through it before touching views or fragments.
     */
    private Handler mHandler = new Handler();
    /**
     * Watch face component from the launch intent; when present the pager opens on the
     * complications tab.
     */
    private String mComponent;

    public WatchShape getWatchShape() {
        return mWatchShape;
    }

    /**
     * Sends the serialized DataMap as a message to mPeerId on the config update path with no
     * result callback, then records a config-changed metrics event with the same map.
     */
    public void pushConfigurationChange(DataMap configDataMap) {
        String path = getString(R.string.data_path_config_update);

        mWearableAPIHelper.putMessageToNode(mPeerId, path, configDataMap
                .toByteArray(), null);

        BitsUsageMetricsUtil.getInstance().addMetricsConfigChangedCompanionEvent(this, mWearableAPIHelper, mPeerId,
                                                                                 configDataMap);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // Work is deferred to mHandler so fragment lookups and calls happen on that handler's
        // thread rather than on the callback's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String path = messageEvent.getPath();
                if (path != null && path.startsWith("/bits_config/")) {
                    byte[] rawData = messageEvent.getData();
                    DataMap configDataMap = DataMap.fromByteArray(rawData);
                    String peerId = configDataMap.getString("peer_id");
                    String complication = configDataMap.getString("complication");
                    // Acts only when the message names this screen's watch and a complication; a
                    // message from another peer id, or one with no complication key, is dropped.
                    if (peerId != null && mPeerId != null && peerId.equals(mPeerId) && complication != null) {
                        // Every live fragment implementing BitsFragmentCommunicator receives the
                        // complication action, so both tabs may react.
                        List<Fragment> activeFragments = getSupportFragmentManager().getFragments();
                        for (Fragment fragment : activeFragments) {
                            if (fragment instanceof BitsFragmentCommunicator) {
                                BitsFragmentCommunicator communicator = (BitsFragmentCommunicator) fragment;
                                communicator.handleComplicationAction(complication);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bits_config);

        // Either extra may be absent; with no peer id, refreshConfig fetches nothing and the model
        // stays null.
        mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
        mComponent = getIntent().getStringExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");

        Toolbar toolbar = (Toolbar) findViewById(R.id.bits_config_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        BitsConfigPagerAdapter bitsConfigPagerAdapter = new BitsConfigPagerAdapter(getSupportFragmentManager(), this);

        ViewPager viewPager = (ViewPager) this.findViewById(R.id.bits_config_view_pager);
        viewPager.setAdapter(bitsConfigPagerAdapter);

        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.bits_config_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        if (mComponent != null) {
            // The pager starts at item 0, so this moves to item 1, the complications page in
            // BitsConfigPagerAdapter.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }

        mFaceRenderer = (BitsConfigFace) findViewById(R.id.bits_renderer);
        mFaceRenderer.setWatchNodeId(mPeerId);

        mUpdateHandler = new Handler();
        // Redraws the preview and reposts itself; 33 ms gives about 30 frames per second (1000 /
        // 33 ≈ 30.3). It stops reposting only if mUpdateHandler is null or its callbacks are
        // removed.
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (mFaceRenderer != null) {
                    mFaceRenderer.invalidate();
                }
                if (mUpdateHandler != null) {
                    // Simulate 30 FPS
                    mUpdateHandler.postDelayed(this, 33);
                }
            }
        };
        mUpdateHandler.post(mUpdateRunnable);

        // Built last so the renderer and pager exist before any connection callback can fetch and
        // apply data.
        mWearableAPIHelper = new WearableAPIHelper(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        }
        if (mWearableAPIHelper != null) {
            mWearableAPIHelper.onDestroy();
        }
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
        if (mFaceRenderer != null) {
            mFaceRenderer.onDestroy();
            mFaceRenderer = null;
        }
    }

    private void refreshConfig() {
        String path = getString(R.string.data_path_config_data);
        path = DataApiUtil.addNodeIdToPath(mPeerId, path);

        if (mPeerId != null) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme("wear").path(path).authority(mPeerId).build();
            mWearableAPIHelper.getDataItem(uri, new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    // Only a successful lookup is acted on, so a failed fetch leaves the current
                    // model and shape untouched.
                    if (dataItemResult.getStatus().isSuccess()) {
                        if (dataItemResult.getDataItem() != null) {
                            DataItem dataItem = dataItemResult.getDataItem();
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                            DataMap config = dataMapItem.getDataMap();

                            onConfigurationChanged(config);
                        } else {
                            // Mark the fact that this watch is a round watch
                            mWatchShape = WatchShape.CIRCLE;
                            if (mFaceRenderer != null) {
                                mFaceRenderer.setWatchShape(mWatchShape);
                            }

                            //
                            // Initialize a basic model instead.
                            //

                            mBitsSettingsModel = BitsSettingsModel.createEmptyModel(true);
                            pushSettingsModel();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when a configuration {@link DataMap} is received from the watch.
     *
     * @param configDataMap The {@link DataMap} that the watch sent.
     */
    public void onConfigurationChanged(DataMap configDataMap) {
        Log.v(TAG, "onConfigurationChanged: " + configDataMap);
        if (configDataMap != null) {
            // A map that yields no model is ignored and the previous model is kept.
            BitsSettingsModel model = BitsDataMapUtility.getModelFromDataMap(configDataMap);
            if (model != null) {
                applySettingsModel(model);
            }
        }
    }

    /**
     * Replaces the shared model reference, then updates fragments before the preview, so both show
     * the same instance.
     */
    private void applySettingsModel(BitsSettingsModel model) {
        if (model != null) {
            mBitsSettingsModel = model;
            Log.d(TAG, String.format("Received configuration with model: %s", model.toJson()));
            updateFragments();
            if (mFaceRenderer != null) {
                mFaceRenderer.applyModel(model);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK the returned intent is expected to carry both extras; the JSON is parsed
        // into a fresh model object.
        if (requestCode == SETTINGS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            ComplicationType type = (ComplicationType) data.getSerializableExtra(EXTRA_TYPE);
            BitsComplicationSettingsModel model = BitsComplicationSettingsModel.fromJson(data.getStringExtra(EXTRA_SETTINGS_MODEL_JSON));

            // Copies the returned settings into the first complication of the same type; if none
            // matches, nothing is copied, but the push below still runs.
            for (BitsComplicationSettingsModel complicationModel : mBitsSettingsModel.getComplicationSettingsModels()) {
                if (complicationModel.getComplicationType().equals(type)) {
                    complicationModel.setSettings(model.getSettings());
                    break;
                }
            }

            pushSettingsChange(model);
        }
    }

    /**
     * Sets the active style and merges the style's values into the model's style settings, redraws
     * the preview and sends the model; fragments are not refreshed here, unlike in
     * pushSettingsChange. Requires a loaded model.
     */
    public void onStyleConfigResult(BitsStyle bitsStyle) {
        mBitsSettingsModel.setActiveStyleType(bitsStyle.getStyleType());
        bitsStyle.mergeToModel(mBitsSettingsModel.getStyleSettings());

        if (mFaceRenderer != null) {
            mFaceRenderer.applyModel(mBitsSettingsModel);
            mFaceRenderer.invalidate();
        }

        pushSettingsModel();
    }

    public BitsConfigSettingsListEntry.SettingsChangedListener getSettingsChangedListener() {
        return mSettingsChangedListener;
    }

    /**
     * Handed to settings list entries; a null model means only the shared model is re-sent, a
     * non-null one also goes through the weather-to-timezone copy.
     */
    BitsConfigSettingsListEntry.SettingsChangedListener mSettingsChangedListener = new BitsConfigSettingsListEntry.SettingsChangedListener() {
        @Override
        public void onSettingsChanged(BitsComplicationSettingsModel model) {

            if (model == null) {
                pushSettingsChange();
            } else {
                pushSettingsChange(model);
            }
        }
    };

    /**
     * Weather settings are also copied into the first TIMEZONE complication with putAll, so keys
     * present in both are overwritten by the weather values; other types go straight to the common
     * push.
     */
    private void pushSettingsChange(BitsComplicationSettingsModel model) {
        if (model.getComplicationType() == ComplicationType.WEATHER) {
            List<BitsComplicationSettingsModel> models = mBitsSettingsModel.getComplicationSettingsModels();
            for (BitsComplicationSettingsModel m : models) {
                if (m.getComplicationType() == ComplicationType.TIMEZONE) {
                    m.getSettings().putAll(model.getSettings());
                    break;
                }
            }
        }

        pushSettingsChange();
    }

    /**
     * Order is preview, then the watch, then fragments; all three read the same shared model
     * instance.
     */
    private void pushSettingsChange() {
        if (mFaceRenderer != null) {
            mFaceRenderer.applyModel(mBitsSettingsModel);
            mFaceRenderer.invalidate();
        }

        pushSettingsModel();
        updateFragments();
    }

    private void updateFragments() {
        // Pushes the shared model into every live fragment that implements
        // BitsFragmentCommunicator; other fragments are skipped.
        List<Fragment> activeFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : activeFragments) {
            if (fragment instanceof BitsFragmentCommunicator) {
                BitsFragmentCommunicator communicator = (BitsFragmentCommunicator) fragment;
                communicator.applySettingsModel(mBitsSettingsModel);
            }
        }
    }

    /**
     * Sets the enabled flag on every complication whose type the entry matches, with no early
     * break, then notifies, redraws and sends. Fragments are not refreshed, and the change is
     * dropped if no model is loaded yet.
     */
    protected void onListEntryChanged(BitsConfigListEntry entry) {
        if (mBitsSettingsModel != null) {
            for (BitsComplicationSettingsModel complicationModel : mBitsSettingsModel
                    .getComplicationSettingsModels()) {
                if (entry.isOfType(complicationModel.getComplicationType())) {
                    complicationModel.setEnabled(entry.isEnabled());
                }
            }

            mBitsSettingsModel.notifyChange();

            if (mFaceRenderer != null) {
                mFaceRenderer.invalidate();
            }

            pushSettingsModel();
        }
    }

    /**
     * Always sends the whole model rather than the single change; nothing is sent while the model
     * is null.
     */
    private void pushSettingsModel() {
        if (mBitsSettingsModel != null) {
            DataMap dataMap = new DataMap();
            BitsDataMapUtility.putSettingsModelToDataMap(mBitsSettingsModel, dataMap);
            pushConfigurationChange(dataMap);
        }
    }

    private void fetchWearableSystemData() {
        String path = DataApiUtil.addNodeIdToPath(mPeerId, BitsDataUri.SYSTEM_DATA.toString());

        Uri dataUri = new Uri.Builder().path(path).authority(mPeerId).scheme("wear").build();

        mWearableAPIHelper.getDataItem(dataUri, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                handleSystemDataMap(dataMap);
            }
        });
    }

    /**
     * Does nothing unless the shape key is present. The stored string must exactly match a
     * WatchShape constant name, or Enum.valueOf throws inside the posted runnable.
     */
    private void handleSystemDataMap(final DataMap dataMap) {
        if (dataMap.containsKey(BitsDataKey.SYSTEM_WATCH_SHAPE.toString())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String watchShapeValue = dataMap.getString(BitsDataKey.SYSTEM_WATCH_SHAPE.toString());
                    mWatchShape = Enum.valueOf(WatchShape.class, watchShapeValue);

                    WatchShape watchShape;

                    // mWatchShape is updated either way, but the background follows it only while
                    // the renderer exists; otherwise the round image is used.
                    if (mFaceRenderer != null) {
                        watchShape = mWatchShape;
                        mFaceRenderer.setWatchShape(mWatchShape);
                    } else {
                        watchShape = WatchShape.CIRCLE;
                    }

                    ImageView imageView = (ImageView) findViewById(R.id.bits_renderer_background);
                    imageView.setImageResource(watchShape == WatchShape.CIRCLE ? R.drawable.watch_preview_round : R.drawable
                            .watch_preview_square);
                }
            });
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Both paths are made node-specific with mPeerId, so items from other watches or under
        // other paths fall through and are ignored.
        String systemDataPath = BitsDataUri.SYSTEM_DATA.toString();
        systemDataPath = DataApiUtil.addNodeIdToPath(mPeerId, systemDataPath);

        String configDataPath = getString(R.string.data_path_config_data);
        configDataPath = DataApiUtil.addNodeIdToPath(mPeerId, configDataPath);

        Iterator iterator = dataEventBuffer.iterator();

        while (iterator.hasNext()) {
            DataEvent event = (DataEvent) iterator.next();
            Uri uri = event.getDataItem().getUri();
            String path = uri.getPath();

            // System data is handled immediately; handleSystemDataMap posts its own work to
            // mHandler.
            if (path.equals(systemDataPath)) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                handleSystemDataMap(dataMap);
            } else if (path.equals(configDataPath)) {
                // Config updates are skipped once the preview is gone; the map is extracted inside
                // the callback and only applying it is posted to mHandler.
                if (mFaceRenderer != null) {
                    final DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

                    if (dataMap != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onConfigurationChanged(dataMap);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Registers both listeners before fetching, then starts the system-data and config lookups as
     * separate requests.
     */
    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        Wearable.MessageApi.addListener(mGoogleApiClient, this);

        fetchWearableSystemData();
        refreshConfig();
    }

    /**
     * Suspension and failure are not handled; listeners stay registered and no retry is made.
     */
    @Override
    public void onWearableAPIConnectionSuspended(int cause) {

    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Applies each entry's order by complication type, then runs the full push. A null list or a
     * model not yet loaded leaves everything unchanged.
     */
    public void onOrderChanged(List<BitsConfigListEntry> listEntries) {
        if (listEntries != null && mBitsSettingsModel != null) {
            for (BitsConfigListEntry listEntry : listEntries) {
                mBitsSettingsModel.setComplicationOrder(listEntry.getComplicationType(), listEntry.getOrder());
            }
            pushSettingsChange();
        }
    }

    /**
     * Null when the activity was launched without the watch face component extra.
     */
    protected String getTriggerComponentName() {
        return mComponent;
    }

    /**
     * Two fixed pages: position 0 is styles, and 1 or any other position falls to complications.
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
     * manager.
     */
    public static class BitsConfigPagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;

        public BitsConfigPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new StylesSectionFragment();
                    break;
                case 1:
                default:
                    fragment = new ComplicationsSectionFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle, since positions past 1
            // silently reuse the complications page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle;
            switch (position) {
                case 0:
                    tabTitle = mContext.getString(R.string.tab_title_styles);
                    break;
                case 1:
                default:
                    tabTitle = mContext.getString(R.string.tab_title_complications);
                    break;
            }
            return tabTitle;
        }
    }

}
