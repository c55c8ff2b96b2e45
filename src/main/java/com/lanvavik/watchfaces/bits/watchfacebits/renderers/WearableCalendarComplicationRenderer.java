package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import android.Manifest;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.CalendarComplicationRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays the next events of the watch's calendar, read once permitted and then every minute.
 */
public class WearableCalendarComplicationRenderer extends CalendarComplicationRenderer {

    /** Events that started up to this long ago still count as upcoming ("Now"). */
    private static final long PAST_WINDOW_MILLIS = 10 * DateUtils.MINUTE_IN_MILLIS;

    public WearableCalendarComplicationRenderer(BitsComplicationSettingsModel settings,
                                                BitsRendererPlatform platform) {
        super(settings, platform);
    }

    @Override
    public List<String> getRequiredWearablePermissions() {
        return Collections.singletonList(Manifest.permission.READ_CALENDAR);
    }

    @Override
    public void onReadyForData() {
        super.onReadyForData();
        putCalendarEvents();
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        if (hasPermission() && newTime.hasMinuteChanged(oldTime)) {
            putCalendarEvents();
        }
    }

    /** Stores the events of the coming day, by start time, as the JSON the base renderer reads. */
    private void putCalendarEvents() {
        long now = System.currentTimeMillis();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, now - PAST_WINDOW_MILLIS);
        ContentUris.appendId(uri, now + DateUtils.DAY_IN_MILLIS);
        Cursor cursor = getContext().getContentResolver().query(uri.build(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN},
                null, null, CalendarContract.Instances.BEGIN + " ASC");
        if (cursor == null) {
            return;
        }
        ArrayList<String> events = new ArrayList<>();
        Gson gson = new Gson();
        try {
            while (cursor.moveToNext()) {
                CalendarComplicationEvent event = new CalendarComplicationEvent();
                event.setTitle(cursor.isNull(0) ? "" : cursor.getString(0));
                event.setStartTime(cursor.getLong(1));
                events.add(gson.toJson(event));
            }
        } finally {
            cursor.close();
        }
        putStringArrayLocal(BitsDataUri.CALENDAR_DATA, BitsDataKey.CALENDAR_EVENTS, events, null);
    }
}
