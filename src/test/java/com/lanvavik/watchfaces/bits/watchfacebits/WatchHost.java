package com.lanvavik.watchfaces.bits.watchfacebits;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationLayoutManager;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeComplicationRenderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CalendarProvider;
import standin.CallLogProvider;
import standin.GmailLabelsProvider;
import standin.WeatherService;
import standin.YqlQuoteService;

/**
 * Plays Wear OS for {@link WatchFaceBits}, as a watch runs it: creates the service and its engine,
 * hands it a surface on a bitmap, the screen shape, visibility, taps and time; and plays the
 * devices' own data (battery, location, step counter, calendar, call log, mail accounts,
 * permissions) through Robolectric and the stand-ins in stubs/. Shared by HostStart and the tests.
 */
public class WatchHost {

    public final Application mApplication = RuntimeEnvironment.getApplication();
    public WatchFaceBits mFace;
    public WatchFaceService.Engine mEngine;
    public final Bitmap mScreen;
    private final GoogleApiClient mPhone;
    private final Sensor mStepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private WeatherService mWeatherService;
    private YqlQuoteService mQuoteService;

    /** The surface the face draws on: a canvas on the screen bitmap. */
    private class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(mScreen);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mScreen.getWidth(), mScreen.getHeight());
        }
    }

    /** Registers the device's providers; the face starts with {@link #start}. */
    public WatchHost(int width, int height) {
        mScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One wall clock, as on a watch: the framework's (DateUtils) starts at the app's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(GmailLabelsProvider.class).create("com.google.android.gm");
        mPhone = new GoogleApiClient.Builder(mApplication).addApi(Wearable.API).build();
        mPhone.connect();
        shadowOf(sensorManager()).addSensor(mStepCounter);
    }

    private SensorManager sensorManager() {
        return (SensorManager) mApplication.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Creates the face as Wear OS does when it is chosen: its surface, shape and visibility. */
    public WatchHost start(boolean round) {
        // Wear OS gives the engine its surface and shape before the face hears from Play services.
        mFace = Robolectric.buildService(WatchFaceBits.class).get();
        mFace.onCreate();
        mEngine = mFace.onCreateEngine();
        Surface surface = new Surface();
        mEngine.onCreate(surface);
        mEngine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, mScreen.getWidth(), mScreen.getHeight());
        mEngine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        mEngine.onVisibilityChanged(true);
        run(Duration.ofMillis(500));
        return this;
    }

    /** Lets the watch run for a while: frames, animations, messages. */
    public void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the watch until the condition holds, while other threads (the services) do their part. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, () -> "");
    }

    public void waitFor(Callable<Boolean> condition, Callable<String> failureMessage) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            run(Duration.ofMillis(40));
            Thread.sleep(10);
        }
        assertTrue(failureMessage.call(), condition.call());
    }

    public void setAmbient(boolean ambient, boolean lowBit) {
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        mEngine.onPropertiesChanged(properties);
        mEngine.onAmbientModeChanged(ambient);
        mEngine.onTimeTick();
        run(Duration.ofMillis(100));
    }

    public void tap(ComplicationType type) {
        ComplicationRenderer renderer = renderer(type);
        mEngine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, (int) renderer.getPosition().x,
                (int) renderer.getPosition().y, 0);
        run(Duration.ofMillis(1000));
    }

    // -- What the face shows and stores.

    public List<ComplicationRenderer> renderers() {
        ComplicationLayoutManager layoutManager = ReflectionHelpers.getField(mFace, "mLayoutManager");
        return layoutManager == null ? new ArrayList<ComplicationRenderer>() : layoutManager.getActiveComplicationRenderers();
    }

    public ComplicationRenderer renderer(ComplicationType type) {
        for (ComplicationRenderer renderer : renderers()) {
            if (type == ComplicationType.TIME ? renderer instanceof TimeComplicationRenderer
                    : renderer.getSettingsModel() != null && renderer.getSettingsModel().getComplicationType() == type) {
                return renderer;
            }
        }
        return null;
    }

    /** The texts the renderer drew into its disc, latest last (Robolectric's default, legacy graphics). */
    public List<String> texts(ComplicationType type) {
        List<String> texts = new ArrayList<>();
        for (ShadowCanvas.TextHistoryEvent event : drawn(type)) {
            texts.add(event.text);
        }
        return texts;
    }

    /** The texts the renderer drew into its disc, with where and how, latest last. */
    public List<ShadowCanvas.TextHistoryEvent> drawn(ComplicationType type) {
        ComplicationRenderer renderer = renderer(type);
        ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(renderer,
                renderer instanceof TimeComplicationRenderer ? "mBackgroundCanvas" : "mCanvas"));
        List<ShadowCanvas.TextHistoryEvent> events = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            events.add(canvas.getDrawnTextEvent(i));
        }
        return events;
    }

    /** The watch's data item at the path, e.g. /bits/steps. */
    public DataMap item(String path) {
        DataApi.DataItemResult result = Wearable.DataApi.getDataItem(mPhone,
                new Uri.Builder().scheme("wear").authority("watch").path("/watch" + path).build()).await();
        return result.getDataItem() == null ? new DataMap() : DataMapItem.fromDataItem(result.getDataItem()).getDataMap();
    }

    public DataMap item(BitsDataUri uri) {
        return item(uri.toString());
    }

    public BitsSettingsModel configuration() {
        return BitsDataMapUtility.getModelFromDataMap(item(mApplication.getString(R.string.data_path_config_data)));
    }

    /** Sends the phone's configuration with these complications switched on, the others off. */
    public void configure(ComplicationType... enabled) {
        BitsSettingsModel model = configuration();
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            complication.setEnabled(Arrays.asList(enabled).contains(complication.getComplicationType()));
        }
        send(model);
    }

    /** Sends the configuration from the phone, as its settings screen does. */
    public void send(BitsSettingsModel model) {
        DataMap config = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(model, config);
        Wearable.MessageApi.sendMessage(mPhone, "watch", mApplication.getString(R.string.data_path_config_update),
                config.toByteArray());
        run(Duration.ofMillis(500));
    }

    public void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            mScreen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // -- The devices' own data.

    public void grant(String... permissions) {
        shadowOf(mApplication).grantPermissions(permissions);
    }

    public void setBattery(int percent) {
        mApplication.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The phone's last known network location. */
    public void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The watch's step counter, a sensor that counts from boot, reads this. */
    public void setStepCounter(int steps) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(mStepCounter).setValues(new float[]{steps}).build());
    }

    public void addCalendarEvent(String title, long begin) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Instances.TITLE, title);
        event.put(CalendarContract.Instances.BEGIN, begin);
        event.put(CalendarContract.Instances.END, begin + 3600 * 1000);
        mApplication.getContentResolver().insert(CalendarContract.Instances.CONTENT_URI, event);
    }

    public void addMissedCall(String number, String name, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.NEW, 1);
        mApplication.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** A Google account on the phone with unread conversations in its inbox. */
    public void addUnreadMail(String account, int unread) {
        shadowOf(AccountManager.get(mApplication)).addAccount(new Account(account, "com.google"));
        ContentValues label = new ContentValues();
        label.put("canonicalName", "^i");
        label.put("numUnreadConversations", unread);
        mApplication.getContentResolver().insert(Uri.parse("content://com.google.android.gm/" + account + "/labels"), label);
    }

    /** Starts the stand-in quote and weather services with their data files; the settings point at them. */
    public void startServices() throws IOException {
        mQuoteService = YqlQuoteService.start(new File("stubs/standin/quotes.json"));
        mWeatherService = WeatherService.start(new File("stubs/standin/weather.json"));
    }

    /** Takes the face off the screen and stops the services. */
    public void stop() {
        if (mFace != null) {
            mEngine.onDestroy();
            mFace.onDestroy();
        }
        if (mQuoteService != null) {
            mQuoteService.stop();
            mWeatherService.stop();
        }
        System.clearProperty("bits.yql.url");
        System.clearProperty("bits.weather.url");
    }
}
