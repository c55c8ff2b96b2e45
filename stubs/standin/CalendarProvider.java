// Stand-in for the watch's calendar provider (android.provider.CalendarContract, authority
// "com.android.calendar"), which Robolectric lacks; WearableCalendarComplicationRenderer reads it.
// Only the event instances are served, in memory, with the CalendarContract.Instances columns
// TITLE, BEGIN and END: a query of content://com.android.calendar/instances/when/<begin>/<end>
// gives the instances that overlap that span (times in ms).
// Start: a host registers it with
// Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY) and
// inserts instances through the ContentResolver at CalendarContract.Instances.CONTENT_URI.
package standin;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends InMemoryTableProvider {

    public CalendarProvider() {
        super("instances", CalendarContract.Instances.TITLE + " TEXT, " + CalendarContract.Instances.BEGIN
                + " INTEGER, " + CalendarContract.Instances.END + " INTEGER");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The span's begin and end are the last two path segments.
        int size = uri.getPathSegments().size();
        return super.query(uri, projection, CalendarContract.Instances.BEGIN + " < ? AND "
                + CalendarContract.Instances.END + " > ?", new String[]{uri.getPathSegments().get(size - 1),
                uri.getPathSegments().get(size - 2)}, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/event-instance";
    }
}
