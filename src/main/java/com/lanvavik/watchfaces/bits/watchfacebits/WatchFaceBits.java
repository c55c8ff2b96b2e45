/*
 * Runs a Wear watch face that paints a black screen, an optional background and a stack of
 * complication renderers owned by a ComplicationLayoutManager. Configuration is a DataMap stored
 * under a config path prefixed with the local node id. It is read once the Wearable API connects
 * and again whenever that item changes. Each parsed BitsSettingsModel is applied on mHandler, and
 * the first one also creates the layout manager. The class is also the factory the manager uses to
 * build renderers and the platform those renderers call back into for redraws, resources, the
 * shared API helper and 24-hour mode. Frame rate moves between ANIMATE_UPDATE_RATE and
 * IDLE_UPDATE_RATE as animations and interactive mode start and end.
 */
package com.lanvavik.watchfaces.bits.watchfacebits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationLayoutManager;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.BitsComplicationRendererMaker;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.DateComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.DebugComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableBatteryComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableCalendarComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableEmailComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableMissedCallsComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableStepComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableStocksComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableTimeZoneComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.renderers.WearableWeatherComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.ConfigurableWatchFace;
import com.lanvavik.watchfaces.common.wearable.data.CompanionClient;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

import java.util.List;

/**
 * Passes itself to ComplicationLayoutManager both as the renderer maker (constructor argument) and
 * as the renderer platform (setRendererPlatform).
 */
public class WatchFaceBits extends ConfigurableWatchFace implements BitsComplicationRendererMaker, BitsRendererPlatform {

    public static String TAG = WatchFaceBits.class.getSimpleName();

    /**
     * Used when interactive mode begins (getInteractiveModeUpdateRate) and when a renderer reports
     * an animation starting.
     */
    private static long ANIMATE_UPDATE_RATE = 40;
    /**
     * Switched to two seconds after entering interactive mode, and whenever a renderer reports its
     * animation ended.
     */
    private static long IDLE_UPDATE_RATE = 80;

    /**
     * Last model applied by applyModel. It stays null until the first configuration is parsed, and
     * pushSettingsModelToDataLayer does nothing while it is null.
     */
    private BitsSettingsModel mSettingsModel = null;
    /**
     * Created lazily inside the runnable in parseConfigurationData. Every other method must
     * therefore null-check it, since callbacks can arrive before any configuration exists.
     */
    private ComplicationLayoutManager mLayoutManager = null;

    private CompanionClient mCompanionMessageClient;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service. Model
     * application and watch-mode changes are posted here so they run one after another on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set at the start of onDestroy so that invalidateView ignores redraw requests from callbacks
     * or posted runnables that arrive during or after teardown.
     */
    private boolean mIsDestroyed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before makeRenderer runs, because the weather, battery, calls, time zone,
        // stocks and email renderers receive this client.
        mCompanionMessageClient = new CompanionClient("bits_handle_data_requests", this);
        BitsUsageMetricsUtil.getInstance().setSessionId(getMetricSessionId());
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        if (mCompanionMessageClient != null) {
            mCompanionMessageClient.onDestroy();
            mCompanionMessageClient = null;
        }
        if (mLayoutManager != null) {
            mLayoutManager.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Placeholder size until onLayout runs. If a configuration is parsed first, these defaults are
     * what setLayoutProperties receives.
     */
    private float mSurfaceWidth = 320;
    private float mSurfaceHeight = 320;
    private PointF mSurfaceCenterPoint = new PointF(0, 0);

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets insets) {
        super.onLayout(shape, screenBounds, insets);
        mSurfaceHeight = getHeight();
        mSurfaceWidth = getWidth();
        mSurfaceCenterPoint.set(mSurfaceWidth * 0.5f, mSurfaceHeight * 0.5f);

        // When the manager does not exist yet, the runnable in parseConfigurationData passes the
        // stored size once it creates it.
        if (mLayoutManager != null) {
            mLayoutManager.setLayoutProperties(isRound(), mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Set on entering interactive mode; onTimeChanged clears it and drops to IDLE_UPDATE_RATE once
     * more than 2000 ms have passed since mInteractiveEnteredTimestamp (System.nanoTime).
     */
    boolean mNeedToAdjustUpdateRate = false;
    long mInteractiveEnteredTimestamp = 0;

    @Override
    protected void onWatchModeChanged(final WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        // Posted rather than run inline so that mode handling is ordered with model application
        // and layout-manager creation on the same handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (watchMode == WatchMode.INTERACTIVE) {
                    mNeedToAdjustUpdateRate = true;
                    mInteractiveEnteredTimestamp = System.nanoTime();
                } else {
                    mNeedToAdjustUpdateRate = false;
                }

                // Republishes the new watch mode on the system data path so data-layer listeners
                // see it.
                putSystemInfo();
                if (mLayoutManager != null) {
                    mLayoutManager.onWatchModeChanged(watchMode);
                }
                // invalidateView does nothing in interactive mode, so this forces a redraw only
                // for the other modes.
                invalidateView();

            }
        });

    }

    @Override
    protected void on24HourFormatChanged(boolean is24HourFormat) {
        super.on24HourFormatChanged(is24HourFormat);
        if (mLayoutManager != null) {
            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                renderer.on24HourFormatChanged(is24HourFormat);
            }
        }
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        // Example: 2,500,000,000 ns since entering interactive mode / 1,000,000 = 2500 ms > 2000,
        // so the rate drops to idle once; the cleared flag stops it repeating on later ticks.
        if (mNeedToAdjustUpdateRate) {
            long timeSince = (System.nanoTime() - mInteractiveEnteredTimestamp) / (1000 * 1000);
            if (timeSince > 2000) {
                mNeedToAdjustUpdateRate = false;
                startPresentingWithUpdateRate(IDLE_UPDATE_RATE, false);
            }
        }

        if (mLayoutManager != null) {
            // Time renderers get every tick. Any renderer gets the call when the minute changes,
            // and date renderers also get it when the date changes.
            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                if (renderer instanceof TimeComplicationRenderer || oldTime.hasMinuteChanged(newTime)
                        || (renderer instanceof DateComplicationRenderer && oldTime.hasDateChanged(newTime))) {
                    renderer.onTimeChanged(oldTime, newTime);
                }
            }

            // update metrics if needed
            if (oldTime.hasMinuteChanged(newTime)) {
                try {
                    if (mLayoutManager.didComplicationCountChange(DateUtils.MINUTE_IN_MILLIS)) {
                        int newComplicationCount = mLayoutManager.getCurrentComplicationCount();
                        BitsUsageMetricsUtil.getInstance().addMetricsComplicationCountChanged(this, mWearableAPIHelper,
                                newComplicationCount);
                    }
                } catch (Exception e) {
                    // fail silently
                }
            }
        }
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        return ANIMATE_UPDATE_RATE;
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        // Defaults for square screens: hotword indicator centred and status bar at top centre.
        // Round screens move both to bottom centre.
        int hotwordIndicatorGravity = Gravity.CENTER;
        int statusBarGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        if (isRound()) {
            hotwordIndicatorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            statusBarGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        // Accepting tap events is what routes TAP_TYPE_TAP into onTapCommand. System UI time is
        // hidden because the face draws its own.
        return new WatchFaceStyle.Builder(this)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setShowSystemUiTime(false)
                .setHotwordIndicatorGravity(hotwordIndicatorGravity)
                .setStatusBarGravity(statusBarGravity)
                .setAcceptsTapEvents(true)
                .build();
    }

    private boolean isRound() {
        // Only WatchShape.CIRCLE counts as round; every other shape takes the square layout and
        // gravity.
        return getWatchShape() == WatchShape.CIRCLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draw black always
        canvas.drawColor(Color.BLACK);

        // The black fill comes before this check, so the screen is cleared even before any
        // configuration has produced a ready layout manager.
        if (mLayoutManager == null || !mLayoutManager.isReadyToDraw()) {
            return;
        }
        // The background is drawn only in interactive or ambient mode; other modes show
        // complications over plain black.
        if ((getCurrentWatchMode() == WatchMode.INTERACTIVE || getCurrentWatchMode() == WatchMode.AMBIENT)) {
            mLayoutManager.getBitsBackgroundRenderer().draw(canvas);
        }

        //draw the complications in sequence
        ComplicationRenderer topRenderer = mLayoutManager.getTopZComplicationRenderer();
        // The top-z renderer is skipped here and drawn last so it paints over the rest. If it is
        // null, the loop draws everything.
        for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
            if (renderer != topRenderer) {
                renderer.tryDraw(canvas);
            }
        }
        if (topRenderer != null) {
            topRenderer.tryDraw(canvas);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // Scoping the config path by local node id means only this watch's own configuration item
        // is parsed.
        String configDataPath = DataApiUtil.addNodeIdToPath(
                mWearableAPIHelper.getLocalNodeId(),
                getString(R.string.data_path_config_data));

        // Iterates frozen copies of the events so their data stays usable within this loop.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for (DataEvent event : events) {
            Uri uri = event.getDataItem().getUri();
            DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

            String path = uri.getPath();
            // Only the config item is parsed here. Every event, including this one, is still
            // passed to the renderers below.
            if (path.equals(configDataPath) && dataMap != null) {
                parseConfigurationData(dataMap);
            }
        }
        // The original buffer is dispatched, and each renderer picks out events for its own data
        // path.
        if (mLayoutManager != null && mLayoutManager.getActiveComplicationRenderers() != null) {
            BitsDataMapUtility.dispatchDataEventsToRenderers(mWearableAPIHelper.getLocalNodeId(),
                    mLayoutManager.getActiveComplicationRenderers(), dataEvents);
        }

    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        String path = messageEvent.getPath();

        // Check if the message is a configuration update
        if (path.equals(getString(R.string.data_path_config_update))) {
            // Create a datamap from the message
            byte[] rawData = messageEvent.getData();
            DataMap configDataMap = DataMap.fromByteArray(rawData);

            // Add the node id to the key of the datamap
            String configDataPath = DataApiUtil.addNodeIdToPath(
                    mWearableAPIHelper.getLocalNodeId(),
                    getString(R.string.data_path_config_data));

            // Push to configuration data
            mWearableAPIHelper.putDataMap(configDataPath,
                    configDataMap,
                    null);
        }
    }

    @Override
    public void pushConfigurationChange(DataMap configDataMap) {
        // Same node-scoped path that onDataChanged and onWearableAPIConnected read, so a pushed
        // map is read back as configuration.
        String configDataPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(),
                getString(R.string.data_path_config_data));
        mWearableAPIHelper.putDataMap(configDataPath, configDataMap, null);
    }

    /**
     * Parse and apply the configuration data we received.
     *
     * @param configDataMap data from the configuration settings of the watch.
     */
    private void parseConfigurationData(DataMap configDataMap) {

        // A null map, for example when the fetch finds no item, does nothing.
        if (configDataMap != null) {

            // Check if we can turn this DataMap into a settings model object
            BitsSettingsModel settingsModel = BitsDataMapUtility.getModelFromDataMap(configDataMap);
            // A parsed model is applied asynchronously on mHandler. An unparseable map instead
            // produces a default model for the current shape, which is only uploaded here and not
            // applied.
            if (settingsModel != null) {

                Log.d(TAG, String.format("Found model on data layer: %s", settingsModel.toString()));

                // A separate final copy is needed because settingsModel is reassigned in the else
                // branch and cannot be captured by the anonymous runnable.
                final BitsSettingsModel sm = settingsModel;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // applyModel must run first: it sets mSettingsModel, which a new layout
                        // manager is constructed from. If the manager already exists, applyModel
                        // forwards the model to it instead.
                        applyModel(sm);
                        if (mLayoutManager == null) {
                            mLayoutManager = new ComplicationLayoutManager(mSettingsModel, WatchFaceBits.this);
                            // The platform is set right after construction, and system info is
                            // published once so the new renderers' data path holds the current
                            // mode and shape.
                            mLayoutManager.setRendererPlatform(WatchFaceBits.this);
                            putSystemInfo();
                        }
                        // Sent every time with the stored surface size, covering the case where
                        // onLayout ran before the manager existed.
                        mLayoutManager.setLayoutProperties(isRound(), mSurfaceWidth, mSurfaceHeight);
                    }
                });

            } else {
                // Initialize all settings to defaults
                settingsModel = BitsSettingsModel.createEmptyModel(isRound());
                settingsModel.willPersist();
                Log.d(TAG, String.format("No model on data layer. Created empty model: %s", settingsModel.toString()));

                // Upload default configuration
                pushModel(settingsModel);
            }
        }
    }

    /**
     * Converts and uploads a {@link BitsSettingsModel} to the data layer.
     *
     * @param model configuration data.
     */
    private void pushModel(BitsSettingsModel model) {
        // Serialises the model into a fresh map and writes it through pushConfigurationChange to
        // the node-scoped config item.
        DataMap dataMap = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(model, dataMap);
        pushConfigurationChange(dataMap);
    }

    /**
     * Apply the config model to render with it.
     *
     * @param settingsModel configuration data.
     */
    private void applyModel(BitsSettingsModel settingsModel) {
        // Stored even without a layout manager, so the runnable in parseConfigurationData can
        // build the manager from it.
        mSettingsModel = settingsModel;

        // Apply the settings if complications have already been initialized
        if (mLayoutManager != null) {
            mLayoutManager.setSettingsModel(settingsModel);

            // Re-draw view with all new data
            invalidateView();
        }
    }

    @Override
    public ComplicationRenderer makeRenderer(BitsComplicationSettingsModel settingsModel) {
        // Maps each complication type to a renderer class. Any type without a case gets a
        // DebugComplicationRenderer, and the time renderer is built without a settings model.
        ComplicationType complicationType = settingsModel.getComplicationType();
        ComplicationRenderer renderer;

        switch (complicationType) {
            case TIME:
                renderer = new TimeComplicationRenderer(null, this);
                break;
            case DATE:
                renderer = new DateComplicationRenderer(settingsModel, this);
                break;
            case WEATHER:
                renderer = new WearableWeatherComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            case CALENDAR:
                renderer = new WearableCalendarComplicationRenderer(settingsModel, this);
                break;
            case STEPS:
                renderer = new WearableStepComplicationRenderer(settingsModel, this);
                break;
            case BATTERY:
                renderer = new WearableBatteryComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            case CALLS:
                renderer = new WearableMissedCallsComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            case TIMEZONE:
                renderer = new WearableTimeZoneComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            case STOCKS:
                renderer = new WearableStocksComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            case EMAIL:
                renderer = new WearableEmailComplicationRenderer(settingsModel, this, mCompanionMessageClient);
                break;
            default:
                renderer = new DebugComplicationRenderer(settingsModel, this);
                break;
        }

        // A new renderer missed earlier mode changes and data events, so it gets the current mode
        // and any cached item for its data path.
        renderer.onWatchModeChanged(getCurrentWatchMode());
        fetchLocalDataForRenderer(renderer);

        return renderer;
    }

    // Wearable API callbacks.
    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        // Fetch all data from data layer

        String configPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(),
                getString(R.string.data_path_config_data));
        // Asynchronous fetch of this node's config item. The callback parses it, which may create
        // the layout manager, and records a loaded-metrics event.
        mWearableAPIHelper.getLocalDataItem(configPath, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                parseConfigurationData(dataMap);
                addMetricsLoadedEvent(dataMap);
            }
        });

        // Only renderers that share this service's API helper receive the connection callback.
        // Every renderer refetches its cached data, since the connection was unavailable before.
        if (mLayoutManager != null) {
            for (final ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                if (renderer.getSharedWearableAPIHelper() == mWearableAPIHelper) {
                    renderer.onWearableAPIConnected(googleApiClient);
                }
                fetchLocalDataForRenderer(renderer);
            }
        }
        // Runs here because putSystemInfo returns early until the helper reports a local node id.
        putSystemInfo();

    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
        super.onWearableAPIConnectionSuspended(cause);
        if (mLayoutManager != null) {
            for (final ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                if (renderer.getSharedWearableAPIHelper() == mWearableAPIHelper) {
                    renderer.onWearableAPIConnectionSuspended(cause);
                }
            }
        }
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
        super.onWearableAPIConnectionFailed(connectionResult);
        if (mLayoutManager != null) {
            for (final ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                if (renderer.getSharedWearableAPIHelper() == mWearableAPIHelper) {
                    renderer.onWearableAPIConnectionFailed(connectionResult);
                }
            }
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        if (mLayoutManager != null) {
            mLayoutManager.updatePermissionsState();
        }
    }

    /**
     * Renderers whose path is BitsDataUri.NO_DATA are skipped. The others get the node-scoped item
     * delivered asynchronously through onBitsDataChanged, tagged with their own path.
     */
    private void fetchLocalDataForRenderer(final ComplicationRenderer renderer) {
        if (renderer.getSupportedDataPath() != BitsDataUri.NO_DATA) {
            String dataPath = DataApiUtil.addNodeIdToPath(mWearableAPIHelper.getLocalNodeId(),
                    renderer.getSupportedDataPath().toString());
            mWearableAPIHelper.getLocalDataItem(dataPath, new WearableAPIHelper.FetchDataMapCallback() {
                @Override
                public void onDataMapFetched(DataMap dataMap) {
                    renderer.onBitsDataChanged(renderer.getSupportedDataPath(), dataMap);
                }
            });
        }
    }


    // BitsRendererPlatform Methods

    @Override
    public void requestImmediateRedraw(ComplicationRenderer sender) {
        // The sender is ignored; any renderer's request goes through invalidateView and its mode
        // and destroyed checks.
        invalidateView();
    }

    @Override
    public WearableAPIHelper getSharedWearableApiHelper(ComplicationRenderer sender) {
        return mWearableAPIHelper;
    }

    public MessageMediator getCompanionMessageClient() {
        return mCompanionMessageClient;
    }

    @Override
    public Context getResourceContext(ComplicationRenderer sender) {
        return this;
    }

    @Override
    public boolean get24HourMode() {
        return is24HourFormat();
    }

    private void putSystemInfo() {

        // Nothing is published without a helper or before it has a local node id, because the path
        // could not be scoped to this node.
        if (mWearableAPIHelper == null || mWearableAPIHelper.getLocalNodeId().equals("")) {
            return;
        }

        // Create path
        String path = DataApiUtil.addNodeIdToPath(
                mWearableAPIHelper.getLocalNodeId(), BitsDataUri.SYSTEM_DATA.toString());

        // Create map
        DataMap map = new DataMap();

        // Put watch mode
        map.putString(BitsDataKey.SYSTEM_WATCH_MODE.toString(), getCurrentWatchMode().name());

        // Put watch shape
        map.putString(BitsDataKey.SYSTEM_WATCH_SHAPE.toString(), getWatchShape().name());

        mWearableAPIHelper.putDataMap(path, map, null);
    }

    @Override
    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
        super.onTapCommand(tapType, x, y, eventTime);

        // Only single taps are handled. handleTap returns the renderer under the point or null,
        // and a metric is recorded only on a hit.
        if (tapType == WatchFaceService.TAP_TYPE_TAP && mLayoutManager != null) {
            ComplicationRenderer tappedComplication = mLayoutManager.handleTap(x, y);
            if (tappedComplication != null) {
                BitsUsageMetricsUtil.getInstance().addMetricsTappedComplicationEvent(this,
                        mWearableAPIHelper, tappedComplication);
            }
        }
    }

    @Override
    public void onAnimationEnded() {
        // Drops back to the idle rate when a renderer finishes animating.
        startPresentingWithUpdateRate(IDLE_UPDATE_RATE, false);
    }

    @Override
    public void onAnimationStarted() {
        // Raises the frame rate while a renderer animates; onAnimationEnded restores the idle
        // rate.
        startPresentingWithUpdateRate(ANIMATE_UPDATE_RATE, false);
    }

    @Override
    public void invalidateView() {
        // In interactive mode nothing is invalidated here. After onDestroy every request is
        // dropped.
        if (getCurrentWatchMode() != WatchMode.INTERACTIVE && !mIsDestroyed) {
            invalidate();
        }
    }

    @Override
    public void pushSettingsModelToDataLayer() {
        // Before the first configuration is parsed there is no model, so nothing is uploaded.
        if (mSettingsModel != null) {
            pushModel(mSettingsModel);
        }
    }
}
