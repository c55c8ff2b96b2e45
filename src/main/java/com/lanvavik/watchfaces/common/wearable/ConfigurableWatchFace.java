/*
 * Keeps what the engine learns from the host (shape, surface size, watch mode, 24-hour format,
 * current time) and passes it to subclass hooks. Interactive frames come from a main-thread
 * Runnable that reposts itself every mUpdateRate milliseconds while the face is visible and
 * interactive. In the other modes, updates come from the minute ticks. The face registers itself
 * for Wearable data, message and node events once its helper connects, and removes those listeners
 * on destroy only if the client is still connected.
 */
package com.lanvavik.watchfaces.common.wearable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;

import java.util.TimeZone;
import java.util.UUID;

/**
 * A canvas watch face whose engine turns the host's callbacks into hooks for its subclass: layout
 * once shape and size are known, watch mode, 24-hour format, time ticks (every frame in
 * interactive mode, every minute in ambient), drawing and taps. It keeps a
 * {@link WearableAPIHelper} and receives the Wearable data, message and node events. Everything
 * arrives on the main thread.
 */
public abstract class ConfigurableWatchFace extends CanvasWatchFaceService implements
        WearableAPIHelper.WearableAPIHelperListener, DataApi.DataListener, MessageApi.MessageListener,
        NodeApi.NodeListener {

    /**
     * Created in onCreate and null before it.
     */
    protected WearableAPIHelper mWearableAPIHelper;

    /**
     * The engine from the latest onCreateEngine. It is null until then, which invalidate and
     * startPresentingWithUpdateRate check for.
     */
    private Engine mEngine;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Random for each service instance, so each run of the face reports its own session.
     */
    private final String mMetricSessionId = UUID.randomUUID().toString();

    private WatchShape mWatchShape = WatchShape.CIRCLE;
    private WatchMode mWatchMode = WatchMode.INTERACTIVE;
    private boolean mIs24HourFormat;
    private int mWidth;
    private int mHeight;
    /**
     * Period between interactive frames, in milliseconds. It is reset to the subclass rate when
     * the engine is created and whenever the mode returns to interactive, so a rate set through
     * startPresentingWithUpdateRate lasts only until then.
     */
    private long mUpdateRate;
    /**
     * Both time objects are reused, so hooks that hold on to them will see them overwritten by the
     * next update.
     */
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    private final WatchFaceTime mTime = new WatchFaceTime();

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here so the first updateTime reports a change only if the setting differs from this
        // value.
        mIs24HourFormat = DateFormat.is24HourFormat(this);
        // Set now so that the first update's previous time is a real time.
        mTime.setToNow();
        // The listeners are added here rather than in onWearableAPIConnected, which subclasses
        // override.
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
                Wearable.DataApi.addListener(googleApiClient, ConfigurableWatchFace.this);
                Wearable.MessageApi.addListener(googleApiClient, ConfigurableWatchFace.this);
                Wearable.NodeApi.addListener(googleApiClient, ConfigurableWatchFace.this);
                ConfigurableWatchFace.this.onWearableAPIConnected(googleApiClient);
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {
                ConfigurableWatchFace.this.onWearableAPIConnectionSuspended(cause);
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
                ConfigurableWatchFace.this.onWearableAPIConnectionFailed(connectionResult);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listeners were added only on connection, so they are removed only while connected.
        GoogleApiClient client = mWearableAPIHelper.getGoogleApiClient();
        if (client.isConnected()) {
            Wearable.DataApi.removeListener(client, this);
            Wearable.MessageApi.removeListener(client, this);
            Wearable.NodeApi.removeListener(client, this);
        }
        // The helper is destroyed after the removals, which need its client.
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call replaces the engine that invalidate and scheduleFrame act on.
        mEngine = new Engine();
        return mEngine;
    }

    protected abstract WatchFaceStyle getWatchFaceStyle();

    protected abstract long getInteractiveModeUpdateRate();

    protected abstract void onDraw(Canvas canvas);

    /**
     * Stores a new configuration.
     */
    public abstract void pushConfigurationChange(DataMap configDataMap);

    /**
     * Called once the screen shape and the surface size are known, and whenever they change.
     */
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets insets) {
    }

    protected void onWatchModeChanged(WatchMode watchMode) {
    }

    protected void on24HourFormatChanged(boolean is24HourFormat) {
    }

    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
    }

    protected void onTapCommand(int tapType, int x, int y, long eventTime) {
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }

    public WatchShape getWatchShape() {
        return mWatchShape;
    }

    public WatchMode getCurrentWatchMode() {
        return mWatchMode;
    }

    public boolean is24HourFormat() {
        return mIs24HourFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getMetricSessionId() {
        return mMetricSessionId;
    }

    /**
     * Records the configuration this session loaded, with the session id, as a usage metric.
     */
    protected void addMetricsLoadedEvent(DataMap configDataMap) {
        // The helper is passed along so the event can be sent.
        BitsUsageMetricsUtil.getInstance().addMetricsConfigChangedWearableEvent(this, mWearableAPIHelper, configDataMap);
    }

    public void invalidate() {
        if (mEngine != null) {
            mEngine.invalidate();
        }
    }

    /**
     * Sets the period of the interactive frames.
     *
     * @param immediately whether the next frame comes now rather than after the new period
     */
    public void startPresentingWithUpdateRate(long updateRateMs, boolean immediately) {
        mUpdateRate = updateRateMs;
        if (mEngine != null) {
            // scheduleFrame cancels any pending frame first. For example, a rate of 1000 with
            // immediately false gives the next frame after 1000 ms. If the face is hidden or
            // ambient, nothing is posted, but the rate is still kept.
            mEngine.scheduleFrame(immediately ? 0 : updateRateMs);
        }
    }

    private void updateTime() {
        // Checked on every update, so a settings change reaches on24HourFormatChanged before
        // onTimeChanged for the same update.
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        if (is24HourFormat != mIs24HourFormat) {
            mIs24HourFormat = is24HourFormat;
            on24HourFormatChanged(is24HourFormat);
        }
        mPreviousTime.set(mTime);
        // The time zone is refreshed before setToNow, so a zone change appears in this update.
        mTime.timezone = TimeZone.getDefault().getID();
        mTime.setToNow();
        onTimeChanged(mPreviousTime, mTime);
    }

    private class Engine extends CanvasWatchFaceService.Engine {

        private boolean mLowBitAmbient;
        private boolean mBurnInProtection;
        private WindowInsets mInsets;

        /**
         * One frame means updating the time, redrawing, then rescheduling. The loop ends when
         * scheduleFrame finds the face hidden or not interactive.
         */
        private final Runnable mFrame = new Runnable() {
            @Override
            public void run() {
                updateTime();
                invalidate();
                scheduleFrame(mUpdateRate);
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Overwrites any rate set before the engine existed.
            mUpdateRate = getInteractiveModeUpdateRate();
            setWatchFaceStyle(getWatchFaceStyle());
        }

        @Override
        public void onDestroy() {
            // Stops a pending frame from running after the engine is gone.
            mHandler.removeCallbacks(mFrame);
            super.onDestroy();
        }

        /**
         * Runs the next interactive frame after the delay, while visible and interactive.
         */
        void scheduleFrame(long delayMs) {
            // Removing first keeps at most one frame pending, so repeated calls never start
            // parallel loops.
            mHandler.removeCallbacks(mFrame);
            if (isVisible() && mWatchMode == WatchMode.INTERACTIVE) {
                mHandler.postDelayed(mFrame, delayMs);
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mInsets = insets;
            mWatchShape = insets.isRound() ? WatchShape.CIRCLE : WatchShape.SQUARE;
            // The style is set again once the shape is known, so a style that depends on
            // getWatchShape sees the new shape.
            setWatchFaceStyle(getWatchFaceStyle());
            layout();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mWidth = width;
            mHeight = height;
            layout();
        }

        private void layout() {
            // Layout needs both the insets and a nonzero surface, so whichever of the two
            // callbacks arrives second triggers it.
            if (mInsets != null && mWidth > 0 && mHeight > 0) {
                onLayout(mWatchShape, new Rect(0, 0, mWidth, mHeight), mInsets);
            }
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            updateWatchMode();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            updateWatchMode();
            invalidate();
        }

        private void updateWatchMode() {
            WatchMode watchMode = WatchMode.INTERACTIVE;
            // Ambient with low-bit gives LOW_BIT_BURN_IN or LOW_BIT, and ambient without it gives
            // BURN_IN or AMBIENT, depending on burn-in protection. Outside ambient, the mode is
            // INTERACTIVE whatever the properties say.
            if (isInAmbientMode() && mLowBitAmbient) {
                watchMode = mBurnInProtection ? WatchMode.LOW_BIT_BURN_IN : WatchMode.LOW_BIT;
            } else if (isInAmbientMode()) {
                watchMode = mBurnInProtection ? WatchMode.BURN_IN : WatchMode.AMBIENT;
            }
            // The hook and rescheduling run only on a real change, because property updates also
            // call this method.
            if (watchMode != mWatchMode) {
                mWatchMode = watchMode;
                if (watchMode == WatchMode.INTERACTIVE) {
                    mUpdateRate = getInteractiveModeUpdateRate();
                }
                onWatchModeChanged(watchMode);
                // Entering interactive starts frames at once. Leaving it cancels the pending
                // frame, because the scheduling condition then fails.
                scheduleFrame(0);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible starts frames at once, and becoming hidden cancels them.
            scheduleFrame(0);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In interactive mode the frame loop already updates the time, so ticks are ignored to
            // avoid a second update.
            if (mWatchMode != WatchMode.INTERACTIVE) {
                updateTime();
                invalidate();
            }
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            ConfigurableWatchFace.this.onTapCommand(tapType, x, y, eventTime);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // The bounds are dropped. Subclasses size their drawing from onLayout or getWidth and
            // getHeight.
            ConfigurableWatchFace.this.onDraw(canvas);
        }
    }
}
