/*
 * Checks the resource arrays and strings against the formats the settings screens and renderers
 * parse them with. The time zone test walks every zone entry and checks its field count, zone id,
 * coordinates, region grouping and city uniqueness; the options test checks step goals, weather
 * unit order and the time options count; the paths test checks the configuration paths and two
 * format strings by formatting them.
 */
package com.lanvavik.watchfaces.bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * The rules that the settings screens and renderers rely on when they read the resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Resources mResources = mContext.getResources();

    @Test
    public void timeZoneArraysParseAsTheScreensAndRendererParseThem() {
        String[] zones = mResources.getStringArray(R.array.time_zones_to_regions);
        String[] codes = mResources.getStringArray(com.lanvavik.watchfaces.bits.common.R.array.time_zone_codes);
        // Equal lengths keep one index valid in both the zone array and the code array.
        assertEquals(zones.length, codes.length);
        // 92 is the default index of the settings screens and the renderer.
        assertTrue(zones[92].startsWith("Europe|Europe/London|London,"));

        Set<String> closedRegions = new HashSet<>();
        String region = null;
        for (int i = 0; i < zones.length; i++) {
            // Each entry is region|zone id|city text|latitude|longitude; split takes a regular
            // expression, so the bar is escaped.
            String[] parts = zones[i].split("\\|");
            assertEquals(zones[i], 5, parts.length);
            // TimeZone.getTimeZone returns GMT for an id it doesn't know, so the id comes back
            // unchanged only when Java knows it.
            assertEquals(zones[i], parts[1], TimeZone.getTimeZone(parts[1]).getID());
            assertTrue(zones[i], Math.abs(Double.parseDouble(parts[3])) <= 90);
            assertTrue(zones[i], Math.abs(Double.parseDouble(parts[4])) <= 180);
            // One region's entries are adjacent, or the flat index picks the wrong zone.
            if (!parts[0].equals(region)) {
                // closedRegions holds each region already begun; adding one again returns false,
                // so an order such as Africa, Europe, Africa fails here.
                assertTrue(zones[i], closedRegions.add(parts[0]));
                region = parts[0];
            }
            // The region screen takes the first entry that contains the chosen city.
            String city = parts[2].split(",")[0];
            for (int j = 0; j < i; j++) {
                // contains matches anywhere in an earlier entry, so the city text found inside
                // another field of an earlier entry also fails.
                assertFalse(city, zones[j].contains(city));
            }
        }
    }

    @Test
    public void settingsOptionsMatchWhatTheEntriesAndRenderersExpect() {
        String[] goals = mResources.getStringArray(R.array.steps_complication_settings_goals);
        // Entry 9 is the default row and the watch's default goal of 5000, matched as "%d".
        assertEquals(String.format("%d", 5000), goals[9]);
        for (String goal : goals) {
            // Each goal must print back unchanged with %d, so a leading zero, plus sign or space
            // fails: "05000" parses to 5000, formats as "5000" and differs.
            assertEquals(goal, String.format("%d", Integer.parseInt(goal)));
        }

        String fahrenheit = mContext.getString(com.lanvavik.watchfaces.bits.common.R.string.weather_complication_settings_fahrenheit);
        String[] units = mResources.getStringArray(R.array.weather_complication_settings_units);
        // The order matters: index 0 must be the option without Fahrenheit and index 1 the
        // Fahrenheit one.
        assertFalse(units[0].contains(fahrenheit));
        assertTrue(units[1].contains(fahrenheit));

        assertEquals(2, mResources.getStringArray(R.array.time_complication_settings_options).length);
    }

    @Test
    public void dataPathsAndFormatsFitTheirCallers() {
        String config = mContext.getString(R.string.data_path_config_data);
        String update = mContext.getString(R.string.data_path_config_update);
        // Both paths are absolute, and the update path must stay outside the /bits_config/ prefix
        // that the Open on phone message uses.
        assertTrue(config.startsWith("/") && update.startsWith("/"));
        assertFalse(update.startsWith("/bits_config/"));
        // The configuration path must differ from every data item path in BitsDataUri, so the
        // configuration item never shares a path with a data item.
        for (BitsDataUri uri : BitsDataUri.values()) {
            assertFalse(config.equals(uri.toString()));
        }
        assertTrue(mContext.getString(com.lanvavik.watchfaces.bits.common.R.string.metrics_path_actions).startsWith("/"));

        // The format strings are checked by formatting them: a missing placeholder would drop the
        // argument from the output.
        assertTrue(String.format(mContext.getString(com.lanvavik.watchfaces.bits.common.R.string.no_permission_xxl_line_2), "calendar").contains("calendar"));
        assertTrue(mContext.getString(com.lanvavik.watchfaces.bits.common.R.string.calls_complication_xxl_more_label, 3).contains("3"));
    }
}
