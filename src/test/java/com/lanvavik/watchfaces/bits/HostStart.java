/*
 * Runs the whole watch face and then its phone settings screen under Robolectric, printing each
 * step. The watch part seeds permissions, battery, phone location, calendar events, missed calls
 * and unread mail, starts the services and the face, then applies two complication sets in turn
 * and writes a PNG frame once their data items are filled. The phone part sends the watch's Open
 * on phone message, catches the activity that starts, builds the settings screen from that intent
 * and writes it as a PNG. Both parts share one WatchHost, which is stopped in a finally block even
 * when a step throws.
 */
package com.lanvavik.watchfaces.bits;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.config.BitsConfigActivity;
import com.lanvavik.watchfaces.bits.watchfacebits.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Wear OS and the devices' own data (through {@link WatchHost}) and runs the watch
 * face as a watch would, then the phone's settings screen for it. Run with
 * {@code mvn -q test -Dtest=HostStart}; it prints what it does and writes its frames to target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    /**
     * The prefix marks this run's own lines among the test output.
     */
    private static void say(String what) {
        System.out.println("[start] " + what);
    }

    @Test
    public void start() throws Exception {
        WatchHost host = new WatchHost(400, 400);
        try {
            watch(host);
            phone(host);
        } finally {
            host.stop();
        }
    }

    private void watch(WatchHost host) throws Exception {
        // The Gmail content-provider permission is given by its string name because
        // android.Manifest has no constant for it.
        host.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.GET_ACCOUNTS, "com.google.android.gm.permission.READ_CONTENT_PROVIDER",
                Manifest.permission.ACCESS_COARSE_LOCATION);
        say("granted: calendar (watch); call log, accounts, Gmail, location (phone)");
        host.setBattery(82);
        say("battery 82%");
        host.setLocation(40.71, -74.0);
        say("phone location 40.71, -74.0 (New York)");
        // Event and call times are offsets in milliseconds from this single clock reading: 90 * 60
        // * 1000 is 90 minutes ahead, 5 * 3600 * 1000 is five hours ahead, and 20 * 60 * 1000 is
        // twenty minutes back.
        long now = System.currentTimeMillis();
        host.addCalendarEvent("Team standup", now + 90 * 60 * 1000);
        host.addCalendarEvent("Dentist", now + 5 * 3600 * 1000);
        say("watch calendar: Team standup in 90 min, Dentist in 5 h");
        host.addMissedCall("555-0100", "Ada Lovelace", now - 20 * 60 * 1000);
        // A null name leaves this missed call with a number only.
        host.addMissedCall("555-0101", null, now - 5 * 60 * 1000);
        say("phone call log: 2 new missed calls");
        host.addUnreadMail("ada@example.com", 3);
        host.addUnreadMail("bob@example.com", 9);
        say("phone mail: ada@example.com 3 unread, bob@example.com 9 unread");
        host.startServices();
        // The printed addresses are read back from the bits.yql.url and bits.weather.url system
        // properties after the services start.
        say("stand-in services: quotes at " + System.getProperty("bits.yql.url")
                + ", weather at " + System.getProperty("bits.weather.url"));

        host.start(true);
        // Lists the complications enabled in the configuration the face stored when it started;
        // Time is named on its own in the line below.
        List<ComplicationType> enabled = new ArrayList<>();
        for (BitsComplicationSettingsModel complication : host.configuration().getComplicationSettingsModels()) {
            if (complication.isEnabled()) {
                enabled.add(complication.getComplicationType());
            }
        }
        say("face started: round, 400x400, visible; stored its default configuration with Time and " + enabled);
        host.setStepCounter(6240);
        say("watch step counter 6240");

        // Two configurations in turn, each with its own frame: six data complications first, then
        // date, time zone and stocks.
        show(host, "target/run/watch.png", ComplicationType.WEATHER, ComplicationType.BATTERY,
                ComplicationType.STEPS, ComplicationType.CALENDAR, ComplicationType.CALLS, ComplicationType.EMAIL);
        show(host, "target/run/watch-2.png", ComplicationType.DATE, ComplicationType.TIMEZONE, ComplicationType.STOCKS);
    }

    /**
     * The watch's Open on phone: its message makes BitsCompanionService start the phone's settings
     * screen for this watch, which is drawn once it has the watch's configuration and data.
     */
    private void phone(WatchHost host) throws Exception {
        // A second client that speaks for the watch, used only to send the Open on phone message
        // as the watch would.
        GoogleApiClient watch = new GoogleApiClient.Builder(host.mApplication).addApi(Wearable.API).build();
        DataMap open = new DataMap();
        open.putString("intent_filter_action", "com.lanvavik.watchfaces.bits.config");
        // peer_id is the local node, taken as the watch; the message goes to the first connected
        // node, taken as the phone.
        open.putString("peer_id", Wearable.NodeApi.getLocalNode(watch).await().getNode().getId());
        String phone = Wearable.NodeApi.getConnectedNodes(watch).await().getNodes().get(0).getId();
        Wearable.MessageApi.sendMessage(watch, phone, "/bits_config/", open.toByteArray());
        // A tenth of a second of host time lets the message be delivered and the service start the
        // activity.
        host.run(Duration.ofMillis(100));
        Intent intent = shadowOf(host.mApplication).getNextStartedActivity();
        // Other activities may have started earlier in the run, so the loop drains the
        // started-activity queue until it reaches the settings action; if none matches,
        // getNextStartedActivity runs out and returns null, and the loop throws
        // NullPointerException.
        while (!open.getString("intent_filter_action").equals(intent.getAction())) {
            intent = shadowOf(host.mApplication).getNextStartedActivity();
        }
        say("Open on phone: the phone started " + intent.getAction() + " for watch "
                + intent.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));

        // Phone-sized qualifiers are set before the activity is built so that it inflates its
        // layout with them.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        BitsConfigActivity screen = Robolectric.buildActivity(BitsConfigActivity.class, intent).setup().get();
        // A second of host time lets the screen receive the watch's configuration and data before
        // it is drawn.
        host.run(Duration.ofSeconds(1));
        say("phone settings screen: " + screen.getWatchShape() + " preview, tabs Styles and Complications");
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing has to follow setup; a zero
        // width or height would make createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/run/phone.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("wrote " + file.getAbsolutePath());
    }

    /** Switches these complications on from the phone, prints their data items and writes the frame. */
    private void show(WatchHost host, String png, ComplicationType... types) throws Exception {
        host.configure(types);
        say("configuration message from the phone: Time and " + Arrays.asList(types));
        for (ComplicationType type : types) {
            // Each renderer names the data item path it reads; the loop waits until the host holds
            // a non-empty item at that path before printing it.
            BitsDataUri path = host.renderer(type).getSupportedDataPath();
            // DATE_DATA is printed without waiting, so its line may show an empty item.
            if (path != BitsDataUri.DATE_DATA) {
                host.waitFor(() -> !host.item(path).isEmpty());
            }
            say("  " + path + " " + host.item(path));
        }
        // A second more lets the renderers draw with their new data before the frame is written.
        host.run(Duration.ofSeconds(1));
        File file = new File(png);
        host.writePng(file);
        say("wrote " + file.getAbsolutePath());
    }
}
