/*
 * Renders a live preview of the watch face on a configuration screen, sized and clipped to the
 * chosen watch shape. applyModel creates or updates a ComplicationLayoutManager and passes it this
 * view, which implements BitsComplicationRendererMaker, so the manager can obtain renderers
 * through makeRenderer. Each new renderer immediately requests its data item from the watch node
 * through one lazily created WearableAPIHelper. When the wearable connection comes up, the view
 * registers as a data listener and fetches again for every active renderer; later data events,
 * time ticks from BitsTimeUpdater and 24-hour format changes are passed on to the active
 * renderers. onDraw clips to a circle for round layouts, draws the background, then draws each
 * renderer.
 */
package com.lanvavik.watchfaces.bits.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationLayoutManager;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.BatteryComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.BitsComplicationRendererMaker;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.CalendarComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.DateComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.DebugComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.EmailComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.MissedCallsComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.StepComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.StocksComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeZoneComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.WeatherComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.lanvavik.watchfaces.bits.time.BitsTimeChangeListener;
import com.lanvavik.watchfaces.bits.time.BitsTimeUpdater;

/**
 * Preview of the watch face shown while configuring it. Renders a
 * {@link com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel} using data fetched from the
 * watch node it is communicating with.
 */
public class BitsConfigFace extends View implements BitsComplicationRendererMaker,
        DataApi.DataListener,
        WearableAPIHelper.WearableAPIHelperListener, BitsRendererPlatform, BitsTimeChangeListener {

    /**
     * Set in init and read only by get24HourMode to query the system 24-hour setting.
     */
    private Context mContext;
    /**
     * Null until the first applyModel call creates it; later calls reuse the same manager with the
     * new model.
     */
    private ComplicationLayoutManager mLayoutManager = null;
    /**
     * Configured in init as a white fill with SRC_IN compositing, which keeps source pixels only
     * where the destination already has pixels.
     */
    private Paint mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Created on first use by getWearableAPIHelper and handed to renderers through
     * getSharedWearableApiHelper, so the view and its renderers share one helper.
     */
    private WearableAPIHelper mWearableAPIHelper = null;
    /**
     * Assigned only in onWearableAPIConnected; onDestroy removes the data listener only when it is
     * non-null.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Read at each fetch, where it becomes the URI authority and is also inserted into the path,
     * and passed along when data events are dispatched.
     */
    private String mWatchNodeId = "";
    /**
     * Chooses the canvas size resource and whether the layout manager is told to draw round.
     */
    private WatchShape mWatchShape = WatchShape.SQUARE;
    /**
     * Rebuilt in applyLayoutProperties and applied in onDraw only when the layout manager reports
     * a round layout.
     */
    private Path mRoundDeviceClipPath = new Path();

    /**
     * Created in init with this view as its listener, started by applyModel and stopped by
     * onDestroy.
     */
    private BitsTimeUpdater mTimeUpdater = null;

    /**
     * All three constructors match the standard View constructors and end in init, so the paint
     * and time updater exist however the view is created.
     */
    public BitsConfigFace(Context context) {
        super(context);
        init(context);
    }

    public BitsConfigFace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BitsConfigFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @return the watch node id this {@link com.lanvavik.watchfaces.bits.config.BitsConfigFace} is
     * communicating with
     */
    public String getWatchNodeId() {
        return mWatchNodeId;
    }

    /**
     * Sets the watch node id for this {@link BitsConfigFace} to communicate with
     *
     * @param watchNodeId the node id of the watch
     */
    public void setWatchNodeId(String watchNodeId) {
        mWatchNodeId = watchNodeId;
    }

    /**
     * This view is passed as the helper's listener, so the connection callbacks below are
     * delivered here.
     */
    private WearableAPIHelper getWearableAPIHelper() {
        if (mWearableAPIHelper == null) {
            mWearableAPIHelper = new WearableAPIHelper(getContext(), this);
        }

        return mWearableAPIHelper;
    }

    private void init(Context context) {
        mContext = context;
        mClipPaint.setColor(Color.WHITE);
        mClipPaint.setStyle(Paint.Style.FILL);
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The updater reports through onTimeChanged; it is started in applyModel rather than here.
        mTimeUpdater = new BitsTimeUpdater(getContext(), 60L);
        mTimeUpdater.setTimeChangeListener(this);
    }

    /**
     * Builds a wear URI from the renderer's data path and fetches that item; the fetched DataMap
     * reaches the renderer through onBitsDataChanged, the same entry point live data events use.
     */
    private void fetchWearableDataForRenderer(final ComplicationRenderer renderer) {
        // Renderers that declare NO_DATA need nothing from the watch and get no fetch.
        if (renderer.getSupportedDataPath() == BitsDataUri.NO_DATA) {
            return;
        }

        String dataPath = renderer
                .getSupportedDataPath()
                .toString();

        // The node id goes into the path here and is also set as the URI authority below, so the
        // lookup targets this particular watch's copy of the item.
        dataPath = DataApiUtil.addNodeIdToPath(mWatchNodeId, dataPath);

        Uri dataUri = new Uri.Builder()
                .path(dataPath)
                .authority(mWatchNodeId)
                .scheme("wear").build();

        WearableAPIHelper apiHelper = getWearableAPIHelper();
        apiHelper.getDataItem(dataUri, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                // The renderer's current supported path is passed back, so it receives the same
                // path argument a live data change would carry.
                renderer.onBitsDataChanged(renderer.getSupportedDataPath(), dataMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a model has been applied and the manager reports it is ready.
        if (mLayoutManager != null && mLayoutManager.isReadyToDraw()) {
            if (mLayoutManager.isRound()) {
                // Clipping first keeps the background and every complication inside the circle
                // built in applyLayoutProperties.
                canvas.clipPath(mRoundDeviceClipPath);
            }

            // The background is drawn first so complications render on top of it, in the order the
            // manager returns them.
            mLayoutManager.getBitsBackgroundRenderer().draw(canvas);

            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                renderer.tryDraw(canvas);
            }
        }
    }

    /**
     * Applies a {@link com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel} to this
     * {@link com.lanvavik.watchfaces.bits.config.BitsConfigFace} to update and refresh
     *
     * @param settingsModel the {@link com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel}
     *                      to enact
     */
    public void applyModel(BitsSettingsModel settingsModel) {
        // Reusing the existing manager passes it the new model rather than building a second
        // manager.
        if (mLayoutManager != null) {
            mLayoutManager.setSettingsModel(settingsModel);
        } else {
            mLayoutManager = new ComplicationLayoutManager(settingsModel, this);
            mLayoutManager.setRendererPlatform(this);
        }

        // Runs after the manager exists so setLayoutProperties reaches it on the first apply as
        // well.
        applyLayoutProperties();
        // Time updates begin only once a model is applied; every later apply calls
        // startTimeUpdater again.
        mTimeUpdater.startTimeUpdater();

        invalidate();
    }

    /**
     * Picks the preview size from a dimension resource by shape, resizes the view to a square of
     * that size, rebuilds the clip circle and passes shape and size to the manager. For example, a
     * 320 px size gives a circle centred at (160, 160) with radius 160.
     */
    private void applyLayoutProperties() {
        int canvasSizeResource;
        if (mWatchShape == WatchShape.CIRCLE) {
            canvasSizeResource = R.dimen.preview_canvas_size_round;
        } else {
            canvasSizeResource = R.dimen.preview_canvas_size_square;
        }

        int canvasSize = getContext().getResources().getDimensionPixelSize(canvasSizeResource);
        ViewGroup.LayoutParams myLayoutParams = getLayoutParams();
        // setLayoutParams is called only when the size actually differs, which avoids a needless
        // layout request.
        if (myLayoutParams.width != canvasSize || myLayoutParams.height != canvasSize) {
            myLayoutParams.width = canvasSize;
            myLayoutParams.height = canvasSize;
            setLayoutParams(myLayoutParams);
        }

        // Resetting first stops repeated calls, such as a shape change, from stacking several
        // circles into the path.
        mRoundDeviceClipPath.reset();
        mRoundDeviceClipPath.addCircle(canvasSize * 0.5f,
                canvasSize * 0.5f,
                canvasSize * 0.5f,
                Path.Direction.CW);

        if (mLayoutManager != null) {
            // Only CIRCLE counts as round; every other shape is laid out as square.
            mLayoutManager.setLayoutProperties(mWatchShape == WatchShape.CIRCLE,
                    canvasSize, // TODO: Fix these if they're not needed
                    canvasSize);
        }
    }

    @Override
    public ComplicationRenderer makeRenderer(BitsComplicationSettingsModel settingsModel) {
        // Maps the complication type to its renderer and falls back to DebugComplicationRenderer
        // for any type not listed; TIME is the only case built with a null settings model.
        ComplicationRenderer renderer;
        ComplicationType complicationType = settingsModel.getComplicationType();

        switch(complicationType) {
            case STEPS:
                renderer = new StepComplicationRenderer(settingsModel, this);
                break;
            case CALLS:
                renderer = new MissedCallsComplicationRenderer(settingsModel, this);
                break;
            case TIME:
                renderer = new TimeComplicationRenderer(null, this);
                break;
            case DATE:
                renderer = new DateComplicationRenderer(settingsModel, this);
                break;
            case CALENDAR:
                renderer = new CalendarComplicationRenderer(settingsModel, this);
                break;
            case BATTERY:
                renderer = new BatteryComplicationRenderer(settingsModel, this);
                break;
            case WEATHER:
                renderer = new WeatherComplicationRenderer(settingsModel, this);
                break;
            case TIMEZONE:
                renderer = new TimeZoneComplicationRenderer(settingsModel, this);
                break;
            case STOCKS:
                renderer = new StocksComplicationRenderer(settingsModel, this);
                break;
            case EMAIL:
                renderer = new EmailComplicationRenderer(settingsModel, this);
                break;
            default:
                renderer = new DebugComplicationRenderer(settingsModel, this);
                break;
        }

        // Each new renderer requests its data at creation; onWearableAPIConnected also fetches for
        // all active renderers once the connection comes up.
        fetchWearableDataForRenderer(renderer);

        return renderer;
    }

    /**
     * Stops the time updates from {@link BitsTimeUpdater}, destroys the layout manager and
     * removes the data listener
     */
    public void onDestroy() {
        // Stops time ticks before the manager is destroyed, so no tick reaches renderers that are
        // being torn down.
        mTimeUpdater.onDestroy();

        if (mLayoutManager != null) {
            mLayoutManager.onDestroy();
        }

        // The listener is added only in onWearableAPIConnected, so there is nothing to remove if
        // no connection was made.
        if (mGoogleApiClient != null) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Passes the node id along with the events so the utility can route each event to the
        // active renderers.
        BitsDataMapUtility.dispatchDataEventsToRenderers(
                mWatchNodeId,
                mLayoutManager.getActiveComplicationRenderers(),
                dataEvents);
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient apiClient) {
        mGoogleApiClient = apiClient;
        // From here on, live data changes arrive through onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        // Catches up renderers whose first fetch in makeRenderer ran before the client was
        // connected.
        if (mLayoutManager != null) {
            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                fetchWearableDataForRenderer(renderer);
            }
        }
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {

    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void requestImmediateRedraw(ComplicationRenderer sender) {
        // postInvalidate may be called from any thread, so renderers can request a redraw from
        // background callbacks.
        postInvalidate();
    }

    @Override
    public WearableAPIHelper getSharedWearableApiHelper(ComplicationRenderer sender) {
        // Every renderer receives the same helper this view uses for its own fetches.
        return getWearableAPIHelper();
    }

    @Override
    public Context getResourceContext(ComplicationRenderer sender) {
        return this.getContext();
    }

    /**
     * Sets the {@link WatchShape} of this {@link com.lanvavik.watchfaces.bits.config.BitsConfigFace}
     *
     * @param watchShape the {@link WatchShape}
     */
    public void setWatchShape(WatchShape watchShape) {
        // Reapplies the layout at once, so the view is resized even before any model is applied;
        // the manager is updated only if it already exists.
        mWatchShape = watchShape;
        applyLayoutProperties();
    }

    @Override
    public WatchShape getWatchShape() {
        return mWatchShape;
    }

    @Override
    public void onAnimationStarted() {
        // TODO: See if we can get rid of this
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        // Each tick is passed to every active renderer; before the first applyModel there are none
        // to notify.
        if (mLayoutManager != null) {
            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                renderer.onTimeChanged(oldTime, newTime);
            }
        }
    }

    @Override
    public void on24HourFormatChanged(boolean is24HourFormat) {
        // Format changes are passed to renderers the same way time ticks are.
        if (mLayoutManager != null) {
            for (ComplicationRenderer renderer : mLayoutManager.getActiveComplicationRenderers()) {
                renderer.on24HourFormatChanged(is24HourFormat);
            }
        }
    }

    @Override
    public boolean get24HourMode() {
        // Reads the system setting on every call rather than caching it, so a change in settings
        // is picked up on the next query.
        return DateFormat.is24HourFormat(mContext);
    }

    @Override
    public void invalidateView() {
        // Plain invalidate must run on the UI thread, unlike requestImmediateRedraw, which uses
        // postInvalidate.
        invalidate();
    }

    @Override
    public void onAnimationEnded() {
        // TODO: See if we can get rid of this
    }

    /**
     * Intentionally does nothing: settings model changes in this preview are only rendered here
     * and are not pushed to the data layer.
     */
    @Override
    public void pushSettingsModelToDataLayer() {
    }
}
