/*
 * Runs the WatchFaceBits face through a 400 by 400 WatchHost, seeding it with permissions, calls,
 * mail, calendar events, location, battery and step readings. It then checks the face's renderers,
 * the data items stored under BitsDataUri paths, and the text ShadowCanvas recorded for each
 * complication. Data arrives asynchronously, so most checks poll with waitFor or assertDrawn
 * rather than asserting once. The host is started anew for each test, and tearDown stops it and
 * resets the default time zone that one test changes.
 */
package com.lanvavik.watchfaces.bits.watchfacebits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.provider.Settings;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.permissions.PermissionsActivity;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.common.activity.WearableConfirmationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * WatchFaceBits as Wear OS runs it, each complication fed by the devices' data.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceBitsTest {

    /**
     * Renderer positions are checked against these 400 by 400 bounds.
     */
    private final WatchHost mHost = new WatchHost(400, 400);

    @After
    public void tearDown() {
        mHost.stop();
        // Passing null restores the JVM's own default zone after the time test has overridden it.
        TimeZone.setDefault(null);
    }

    /**
     * Lists complications in renderer order; a renderer without a settings model is counted as
     * TIME.
     */
    private List<ComplicationType> active() {
        List<ComplicationType> types = new ArrayList<>();
        for (ComplicationRenderer renderer : mHost.renderers()) {
            types.add(renderer.getSettingsModel() == null ? ComplicationType.TIME : renderer.getSettingsModel().getComplicationType());
        }
        return types;
    }

    /**
     * Passes once every expected text is among the texts drawn for that type; the failure message
     * lists what was actually drawn.
     */
    private void assertDrawn(ComplicationType type, String... texts) throws Exception {
        mHost.waitFor(() -> mHost.texts(type).containsAll(Arrays.asList(texts)), () -> type + " drew " + mHost.texts(type));
    }

    @Test
    public void freshSquareWatchStoresItsDefaultConfigurationAndDrawsItsDiscs() throws Exception {
        mHost.start(false);

        List<ComplicationType> enabled = new ArrayList<>();
        for (BitsComplicationSettingsModel complication : mHost.configuration().getComplicationSettingsModels()) {
            if (complication.isEnabled()) {
                enabled.add(complication.getComplicationType());
            }
        }
        // Only these three are enabled, in this order, in the configuration a fresh start stores.
        assertEquals(Arrays.asList(ComplicationType.CALENDAR, ComplicationType.WEATHER, ComplicationType.DATE), enabled);
        // Four renderers for three enabled complications; active() counts the renderer with no
        // settings model as TIME.
        assertEquals(4, mHost.renderers().size());
        for (ComplicationRenderer renderer : mHost.renderers()) {
            assertTrue(renderer.getPosition().x > 0 && renderer.getPosition().x < 400);
            assertTrue(renderer.getPosition().y > 0 && renderer.getPosition().y < 400);
            assertTrue(renderer.getBitmap() != null);
        }
        assertDrawn(ComplicationType.DATE, new SimpleDateFormat("d").format(new Date()));
    }

    @Test
    public void timeTicksReachTheDigitalTimeInTheChosenFormatAndAmbientModesReachTheDiscs() throws Exception {
        // The watch is in a zone where it is 3 pm, so its 12 and 24 hour times differ.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes local time 15:00; for UTC 20 it is (15-20+33)%24-9 = -5, giving
        // "GMT-05:00". The +33 keeps the dividend positive, and the -9 puts offsets in the range
        // -9 to +14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 33) % 24 - 9)));
        mHost.start(true);
        BitsSettingsModel model = mHost.configuration();
        model.setAnalogClock(false);
        // Switching to digital time only takes effect once the changed model is sent to the face.
        mHost.send(model);
        assertDrawn(ComplicationType.TIME, new SimpleDateFormat("h:mm").format(new Date()));

        // Changing the system 12/24 setting alone switches the drawn format to 24-hour.
        Settings.System.putString(mHost.mApplication.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertDrawn(ComplicationType.TIME, new SimpleDateFormat("HH:mm").format(new Date()));
        // Confirms that the zone set above really makes the hour 15, where the 12 and 24 hour
        // forms differ.
        assertEquals("15", new SimpleDateFormat("HH").format(new Date()));

        // This ambient call puts renderers in LOW_BIT mode and stores that mode in the system data
        // item.
        mHost.setAmbient(true, true);
        assertEquals(WatchMode.LOW_BIT, mHost.renderer(ComplicationType.TIME).getCurrentWatchMode());
        assertEquals("LOW_BIT", mHost.item(BitsDataUri.SYSTEM_DATA).getString("bits_system_watch_mode"));
        mHost.setAmbient(false, false);
        // Leaving ambient returns the renderers to INTERACTIVE; this is checked on a different
        // renderer from the one that showed LOW_BIT.
        assertEquals(WatchMode.INTERACTIVE, mHost.renderer(ComplicationType.CALENDAR).getCurrentWatchMode());
    }

    @Test
    public void tapEnlargesMissedCallsAndItsActionOpensTheCallLogOnThePhone() throws Exception {
        mHost.grant(Manifest.permission.READ_CALL_LOG);
        mHost.addMissedCall("555-0100", "Ada", System.currentTimeMillis());
        mHost.start(true);

        // The first tap enlarges the calls view; the two taps after the contact is drawn trigger
        // its action.
        mHost.tap(ComplicationType.CALLS);
        assertDrawn(ComplicationType.CALLS, "Ada");
        mHost.tap(ComplicationType.CALLS);
        mHost.tap(ComplicationType.CALLS);

        // The watch shows its confirmation; the phone opens its call log.
        List<String> started = new ArrayList<>();
        // Each poll takes at most one intent, keeping its class name or, for an implicit intent,
        // its MIME type, until two are collected.
        mHost.waitFor(() -> {
            Intent intent = shadowOf(mHost.mApplication).getNextStartedActivity();
            if (intent != null) {
                started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getType());
            }
            return started.size() == 2;
        });
        assertTrue(started.containsAll(Arrays.asList(WearableConfirmationActivity.class.getName(), CallLog.Calls.CONTENT_TYPE)));
    }

    @Test
    public void aCallMissedWhileTheEnlargedCallsShowNoneDrawsTheCountAboveTheContact() throws Exception {
        mHost.grant(Manifest.permission.READ_CALL_LOG);
        // Started with no missed calls, so the enlarged view opens empty.
        mHost.start(true);
        mHost.tap(ComplicationType.CALLS);

        mHost.addMissedCall("555-0100", "Ada", System.currentTimeMillis());
        // The face asks the phone again, as it does a few minutes after its last request.
        mHost.renderer(ComplicationType.CALLS).onReadyForData();
        assertDrawn(ComplicationType.CALLS, "Ada");
        ShadowCanvas.TextHistoryEvent count = last(ComplicationType.CALLS, "1");
        ShadowCanvas.TextHistoryEvent contact = last(ComplicationType.CALLS, "Ada");
        // y is the text baseline, so the count must sit more than one line of the contact's text
        // size above the contact.
        assertTrue(count.y + " / " + contact.y, count.y < contact.y - contact.paint.getTextSize());
    }

    /**
     * Returns the latest event with exactly this text, or null when there is none.
     */
    private ShadowCanvas.TextHistoryEvent last(ComplicationType type, String text) {
        ShadowCanvas.TextHistoryEvent last = null;
        for (ShadowCanvas.TextHistoryEvent event : mHost.drawn(type)) {
            last = text.equals(event.text) ? event : last;
        }
        return last;
    }

    @Test
    public void configurationFromThePhoneChangesTheRunningFace() throws Exception {
        mHost.start(true);

        mHost.configure(ComplicationType.TIMEZONE, ComplicationType.BATTERY);

        // The asserted order differs from the order passed to configure.
        assertEquals(Arrays.asList(ComplicationType.TIME, ComplicationType.BATTERY, ComplicationType.TIMEZONE), active());

        // A complication stored without a uuid is laid out, and a later configuration can drop it.
        BitsSettingsModel model = mHost.configuration();
        // The JSON has no uuid, yet the complication is still laid out and can be dropped by the
        // next configuration.
        model.addComplication(BitsComplicationSettingsModel.fromJson("{\"complication_type\":\"steps\",\"enabled\":true}"));
        mHost.send(model);
        assertTrue(active().contains(ComplicationType.STEPS));
        mHost.configure(ComplicationType.BATTERY);
        assertEquals(Arrays.asList(ComplicationType.TIME, ComplicationType.BATTERY), active());
    }

    @Test
    public void weatherOfThePhonesLocationIsStoredAndDrawn() throws Exception {
        mHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        mHost.setLocation(51.5, -0.12);
        mHost.startServices();
        mHost.start(true);

        // Weather is fetched for the seeded location by the started services; the test waits for
        // it to be stored.
        mHost.waitFor(() -> mHost.item(BitsDataUri.WEATHER_DATA).getDataMap("weather_data") != null);
        DataMap weather = mHost.item(BitsDataUri.WEATHER_DATA).getDataMap("weather_data");
        // The drawn temperature is the stored value rounded, for example 12.6 becoming "13°".
        assertDrawn(ComplicationType.WEATHER, Math.round(weather.getDouble("weather_temp")) + "°");

        // Redrawing the enlarged view for other units keeps "Now" on its side.
        mHost.tap(ComplicationType.WEATHER);
        String now = mHost.mApplication.getString(R.string.weather_complication_xxl_current_weather_title);
        assertDrawn(ComplicationType.WEATHER, now);
        BitsSettingsModel model = mHost.configuration();
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            // Sets the first unit from the units array on every complication, so the enlarged
            // weather view is redrawn.
            complication.getSettings().putString(mHost.mApplication.getString(R.string.weather_complication_settings_data_key_units),
                    mHost.mApplication.getResources().getStringArray(R.array.weather_complication_settings_units)[0]);
        }
        mHost.send(model);
        List<Float> nowXs = new ArrayList<>();
        for (ShadowCanvas.TextHistoryEvent event : mHost.drawn(ComplicationType.WEATHER)) {
            if (now.equals(event.text)) {
                nowXs.add(event.x);
            }
        }
        // "Now" must be drawn more than once, and at the same x every time.
        assertTrue(nowXs.size() > 1);
        assertEquals(Collections.nCopies(nowXs.size(), nowXs.get(0)), nowXs);
    }

    @Test
    public void timeZoneShowsTheCitysTimeAndTemperature() throws Exception {
        mHost.startServices();
        mHost.start(true);
        mHost.configure(ComplicationType.TIMEZONE);

        mHost.waitFor(() -> mHost.item(BitsDataUri.TIME_ZONE_DATA).getDataMap("time_zone_data") != null);
        long temperature = Math.round(mHost.item(BitsDataUri.TIME_ZONE_DATA).getDataMap("time_zone_data").getDouble("time_zone_temp"));
        SimpleDateFormat london = new SimpleDateFormat("h:mm");
        london.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        // The expected time is formatted in Europe/London, which the configured time zone
        // complication shows.
        assertDrawn(ComplicationType.TIMEZONE, london.format(new Date()));
        mHost.tap(ComplicationType.TIMEZONE);
        // The city's temperature appears only in the enlarged view opened by the tap.
        assertDrawn(ComplicationType.TIMEZONE, temperature + "°");
    }

    @Test
    public void stockQuoteIsStoredAndDrawnAndAnUnknownSymbolShowsNoQuote() throws Exception {
        mHost.startServices();
        mHost.start(true);
        mHost.configure(ComplicationType.STOCKS);

        // Waits for the stored quote of the symbol the default configuration carries, which is
        // drawn as GOOG.
        mHost.waitFor(() -> mHost.item(BitsDataUri.STOCKS_DATA).getString("stock_quote", "").contains("1035.61"));
        // Change -4.99 on a last price of 1035.61: the previous close was 1040.60.
        assertDrawn(ComplicationType.STOCKS, "GOOG", "-0.48%");

        BitsSettingsModel model = mHost.configuration();
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            complication.getSettings().putString(mHost.mApplication.getString(R.string.stocks_complication_settings_data_key_symbol), "NOPE");
        }
        mHost.send(model);
        // For an unknown symbol, the stored quote becomes the literal string "null".
        mHost.waitFor(() -> "null".equals(mHost.item(BitsDataUri.STOCKS_DATA).getString("stock_quote")));
    }

    @Test
    public void batteryShowsTheWatchAndPhoneLevels() throws Exception {
        mHost.setBattery(64);
        mHost.start(true);
        mHost.configure(ComplicationType.BATTERY);

        mHost.waitFor(() -> mHost.item(BitsDataUri.BATTERY_DATA).getDataMap("battery_data") != null);
        DataMap battery = mHost.item(BitsDataUri.BATTERY_DATA).getDataMap("battery_data");
        assertEquals(64, battery.getInt("bits_battery_watch_level"));
        // Only setBattery(64) is seeded, and both the watch and the phone levels read 64.
        assertEquals(64, battery.getInt("bits_battery_phone_level"));
        assertDrawn(ComplicationType.BATTERY, "64");
    }

    @Test
    public void missedCallsOfThePhoneAreStoredAndDrawn() throws Exception {
        mHost.grant(Manifest.permission.READ_CALL_LOG);
        mHost.addMissedCall("555-0100", "Ada", 1000);
        mHost.addMissedCall("555-0101", "Bob", 2000);
        mHost.start(true);

        mHost.waitFor(() -> mHost.item(BitsDataUri.MISSED_CALLS_DATA).getDataMap("missed_calls") != null);
        // Of the calls at times 1000 and 2000, the later one gives the stored contact, while the
        // count drawn is 2.
        assertEquals("Bob", mHost.item(BitsDataUri.MISSED_CALLS_DATA).getDataMap("missed_calls").getString("missed_calls_contact"));
        assertDrawn(ComplicationType.CALLS, "2");
    }

    @Test
    public void unreadMailOfThePhoneIsStoredAndDrawn() throws Exception {
        mHost.grant(Manifest.permission.GET_ACCOUNTS, "com.google.android.gm.permission.READ_CONTENT_PROVIDER");
        mHost.addUnreadMail("ada@example.com", 3);
        mHost.addUnreadMail("bob@example.com", 4);
        mHost.start(true);

        assertDrawn(ComplicationType.EMAIL, "7");
        // The total is the sum over accounts, 3 + 4 = 7; the enlarged view then draws each account
        // as "count  address" with two spaces.
        assertEquals(7, mHost.item(BitsDataUri.EMAIL_DATA).getDataMap("unread_email_data").getInt("unread_email_total_count"));
        mHost.tap(ComplicationType.EMAIL);
        assertDrawn(ComplicationType.EMAIL, "3  ada@example.com", "4  bob@example.com");
    }

    @Test
    public void calendarShowsTheNextEventOfTheWatch() throws Exception {
        mHost.grant(Manifest.permission.READ_CALENDAR);
        mHost.addCalendarEvent("Later", System.currentTimeMillis() + 3 * 3600 * 1000);
        mHost.addCalendarEvent("Standup", System.currentTimeMillis() + 30 * 60 * 1000 + 50 * 1000);
        mHost.addCalendarEvent("Yesterday", System.currentTimeMillis() - 24 * 3600 * 1000);
        mHost.start(true);

        mHost.waitFor(() -> mHost.item(BitsDataUri.CALENDAR_DATA).getStringArrayList("bits_calendar_events") != null);
        List<String> events = mHost.item(BitsDataUri.CALENDAR_DATA).getStringArrayList("bits_calendar_events");
        // The event from a day earlier is not stored, leaving two, and the nearer one comes first.
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("\"mTitle\":\"Standup\""));
        // An event 30 minutes 50 seconds ahead is drawn as 31 min.
        assertDrawn(ComplicationType.CALENDAR, "31 min");
    }

    @Test
    public void stepsCountFromTheStartOfTheDay() throws Exception {
        mHost.start(true);

        mHost.setStepCounter(3000);
        assertDrawn(ComplicationType.STEPS, "3000");
        mHost.setStepCounter(3450);
        assertDrawn(ComplicationType.STEPS, "3450");
        assertEquals(3450, mHost.item(BitsDataUri.STEP_DATA).getInt("step_count"));

        // After a reboot the counter starts again from 0.
        mHost.setStepCounter(120);
        // A reading lower than the previous one is taken as a counter reset after reboot, so 120
        // is counted as it is.
        assertEquals(120, mHost.item(BitsDataUri.STEP_DATA).getInt("step_count"));

        // The counter runs on from boot; the next day starts from its last reading.
        mHost.setAmbient(true, false);
        mHost.run(Duration.ofDays(1));
        mHost.setStepCounter(210);
        // After a day has passed, counting starts from the last reading: 210 - 120 = 90.
        assertEquals(90, mHost.item(BitsDataUri.STEP_DATA).getInt("step_count"));
    }

    @Test
    public void dateShowsToday() throws Exception {
        mHost.start(true);

        // Both the short day name and the day number of today must be drawn.
        assertDrawn(ComplicationType.DATE, new SimpleDateFormat("EEE").format(new Date()),
                new SimpleDateFormat("d").format(new Date()));
    }

    @Test
    public void tapWithoutPermissionAsksOnTheWatchOrThePhoneAndThenShowsTheData() throws Exception {
        mHost.addMissedCall("555-0100", "Ada", 1000);
        mHost.addCalendarEvent("Standup", System.currentTimeMillis() + 3600 * 1000);
        mHost.start(true);
        // No permissions are granted, so both renderers report that they lack them.
        assertFalse(mHost.renderer(ComplicationType.CALLS).hasPermission());
        assertFalse(mHost.renderer(ComplicationType.CALENDAR).hasPermission());

        mHost.tap(ComplicationType.CALENDAR);
        grantAsked(Manifest.permission.READ_CALENDAR);
        mHost.tap(ComplicationType.CALLS);
        grantAsked(Manifest.permission.READ_CALL_LOG);

        assertDrawn(ComplicationType.CALLS, "1");
        mHost.waitFor(() -> mHost.item(BitsDataUri.CALENDAR_DATA).getStringArrayList("bits_calendar_events") != null);
        assertTrue(mHost.renderer(ComplicationType.CALENDAR).hasPermission());
    }

    /** The user allows what the permissions screen asks for. */
    private void grantAsked(String permission) throws Exception {
        // Waits until a permissions screen has been started, then builds it from that intent with
        // create() only. It grants the permission on the host and delivers a granted result for
        // request code 0. Running the clock 500 ms then lets the face act on the result.
        mHost.waitFor(() -> shadowOf(mHost.mApplication).peekNextStartedActivity() != null);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(mHost.mApplication).getNextStartedActivity()).create().get();
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        mHost.grant(permission);
        activity.onRequestPermissionsResult(0, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        mHost.run(Duration.ofMillis(500));
    }
}
