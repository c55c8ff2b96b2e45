package com.lanvavik.watchfaces.bits;

import android.Manifest;

import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.watchfacebits.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start: plays Wear OS and the devices' own data, and runs the watch face as a watch would.
 * Run with {@code mvn -q test -Dtest=HostStart}; it prints what it does and writes
 * target/run/watch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    private static void say(String what) {
        System.out.println("[start] " + what);
    }

    private static void write(WatchHost host, String path) throws Exception {
        File png = new File(path);
        host.writePng(png);
        say("wrote " + png.getAbsolutePath());
    }

    @Test
    public void watch() throws Exception {
        WatchHost host = new WatchHost(400, 400);
        try {
            host.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.GET_ACCOUNTS, "com.google.android.gm.permission.READ_CONTENT_PROVIDER",
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            say("granted calendar (watch), call log, accounts, Gmail and location (phone)");
            host.setBattery(82);
            say("watch battery 82%");
            host.setLocation(40.71, -74.0);
            say("phone location 40.71, -74.0 (New York)");
            long now = System.currentTimeMillis();
            host.addCalendarEvent("Team standup", now + 90 * 60 * 1000);
            host.addCalendarEvent("Dentist", now + 5 * 3600 * 1000);
            say("calendar: Team standup in 90 min, Dentist in 5 h");
            host.addMissedCall("555-0100", "Ada Lovelace", now - 20 * 60 * 1000);
            host.addMissedCall("555-0101", null, now - 5 * 60 * 1000);
            say("phone call log: 2 missed calls");
            host.addUnreadMail("ada@example.com", 3);
            host.addUnreadMail("bob@example.com", 9);
            say("phone mail: ada@example.com 3 unread, bob@example.com 9 unread");
            host.startServices();
            say("stand-in services: quotes at " + System.getProperty("bits.yql.url")
                    + ", weather at " + System.getProperty("bits.weather.url"));

            host.start(true);
            say("face started: round 400x400, visible; default configuration stored: "
                    + host.configuration().toJson());
            host.setStepCounter(6240);
            say("watch step counter 6240");

            host.configure(ComplicationType.WEATHER, ComplicationType.BATTERY, ComplicationType.STEPS,
                    ComplicationType.CALENDAR, ComplicationType.CALLS, ComplicationType.EMAIL);
            say("configuration message from the phone: Time, Weather, Battery, Steps, Calendar, Calls, Email");
            host.run(Duration.ofSeconds(2));
            for (ComplicationRenderer renderer : host.renderers()) {
                say(renderer.getClass().getSimpleName() + " at " + renderer.getPosition());
            }
            for (String path : new String[]{"/bits/weather", "/bits/battery", "/bits/steps", "/bits/calendar", "/bits/calls", "/bits/email"}) {
                say(path + ": " + host.item(path));
            }
            write(host, "target/run/watch.png");

            host.configure(ComplicationType.DATE, ComplicationType.TIMEZONE, ComplicationType.STOCKS);
            say("configuration message from the phone: Time, Date, Time zone (London), Stocks (GOOG)");
            host.run(Duration.ofSeconds(2));
            for (String path : new String[]{"/bits/timezone", "/bits/stocks"}) {
                say(path + ": " + host.item(path));
            }
            write(host, "target/run/watch-2.png");
        } finally {
            host.stop();
        }
    }
}
