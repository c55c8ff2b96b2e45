/*
 * Drives a ConfigurableWatchFace through its engine under Robolectric and checks, by the hooks it
 * calls on a recording subclass, three things: how it derives the watch mode, how it paces time
 * updates, and in what order connection, layout and data delivery happen. setUp creates the
 * service, its engine and a fake surface, then idles the main looper so that work posted during
 * creation has run. Each test then calls engine callbacks directly, idles the looper where the
 * base posts work, and compares the recorded strings or tick count.
 */
package com.lanvavik.watchfaces.common.wearable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Wear OS host for a face that records the hooks the base drives, as WatchFaceBits
 * overrides them (its connection hook without calling super).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurableWatchFaceTest {

    public static class RecordingFace extends ConfigurableWatchFace {
        /**
         * Events are appended in call order, and each test compares their toString() against one
         * expected list.
         */
        final List<String> mEvents = new ArrayList<>();
        int mTicks;

        @Override
        protected WatchFaceStyle getWatchFaceStyle() {
            return new WatchFaceStyle.Builder(this).build();
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            // The tick test's counts rest on this 40 ms rate: 400 ms of idling is expected to give
            // 11 ticks, one at the start plus 400 / 40 = 10 more.
            return 40;
        }

        @Override
        protected void onDraw(Canvas canvas) {
        }

        @Override
        public void pushConfigurationChange(DataMap configDataMap) {
        }

        @Override
        public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
            // Records the local node id as seen inside the hook, so the connection test can check
            // that it is already known ("watch") when the hook fires.
            mEvents.add("connected " + mWearableAPIHelper.getLocalNodeId());
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                mEvents.add("data " + event.getDataItem().getUri().getPath());
            }
        }

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
        }

        @Override
        protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets insets) {
            // Records the shape and the size together, so the test can check that layout comes
            // only once both the surface size and the insets are set.
            mEvents.add("layout " + shape + " " + getWidth() + "x" + getHeight());
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            mEvents.add(watchMode.name());
        }

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            mTicks++;
        }
    }

    private RecordingFace mFace;
    private WatchFaceService.Engine mEngine;

    @Before
    public void setUp() {
        mFace = Robolectric.setupService(RecordingFace.class);
        mEngine = mFace.onCreateEngine();
        mEngine.onCreate(new ShadowSurfaceView.FakeSurfaceHolder());
        // Runs whatever onCreate posted, so that no test sees leftovers from setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle properties(boolean lowBit, boolean burnIn) {
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnIn);
        return properties;
    }

    @Test
    public void ambientModeAndScreenPropertiesGiveTheWatchMode() {
        // Drops anything recorded during setUp, so the expected list holds only this test's calls.
        mFace.mEvents.clear();
        // The expected list has five entries for six calls. This first change, made while still
        // interactive, records nothing. Turning ambient on then gives LOW_BIT_BURN_IN. The next
        // three property changes give BURN_IN, LOW_BIT and AMBIENT, and leaving ambient gives
        // INTERACTIVE.
        mEngine.onPropertiesChanged(properties(true, true));
        mEngine.onAmbientModeChanged(true);
        mEngine.onPropertiesChanged(properties(false, true));
        mEngine.onPropertiesChanged(properties(true, false));
        mEngine.onPropertiesChanged(properties(false, false));
        mEngine.onAmbientModeChanged(false);

        assertEquals("[LOW_BIT_BURN_IN, BURN_IN, LOW_BIT, AMBIENT, INTERACTIVE]", mFace.mEvents.toString());
        assertEquals(WatchMode.INTERACTIVE, mFace.getCurrentWatchMode());
    }

    @Test
    public void timeTicksEveryInteractiveFrameAtTheRateAndEachAmbientMinute() {
        // Becoming visible starts the 40 ms interactive updates.
        mEngine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(11, mFace.mTicks);

        // At 80 ms the next 400 ms is expected to add 400 / 80 = 5 ticks, making 11 + 5 = 16.
        mFace.startPresentingWithUpdateRate(80, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(16, mFace.mTicks);

        // In ambient mode the 400 ms idle is expected to add nothing, and only the explicit
        // onTimeTick adds one, making 17.
        mEngine.onAmbientModeChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        mEngine.onTimeTick();
        assertEquals(17, mFace.mTicks);
    }

    @Test
    public void connectionWaitsForTheNodeIdAndListensAndLayoutWaitsForShapeAndSize() {
        // The last two arguments give a width of 320 and a height of 290, which the layout event
        // reports as 320x290.
        mEngine.onSurfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder(), 0, 320, 290);
        // Non-round insets are what make the recorded shape SQUARE.
        mEngine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
        mFace.mWearableAPIHelper.putDataMap("/watch/bits/system", new DataMap(), null);
        // Idling lets the connection, the layout and the delivery of the data item run before the
        // order is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[connected watch, layout SQUARE 320x290, data /watch/bits/system]", mFace.mEvents.toString());
    }
}
