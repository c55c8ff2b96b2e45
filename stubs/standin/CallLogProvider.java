// Stand-in for the phone's call log provider (android.provider.CallLog, authority "call_log"),
// which Robolectric lacks; MissedCallsRequestHandler reads it. It keeps the calls table, with the
// CallLog.Calls columns that table uses, in memory.
// Start: a host registers it with
// Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY) and inserts
// calls through the ContentResolver at CallLog.Calls.CONTENT_URI.
package standin;

import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends InMemoryTableProvider {

    public CallLogProvider() {
        super("calls", CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.CACHED_NAME + " TEXT, "
                + CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
                + CallLog.Calls.TYPE + " INTEGER, " + CallLog.Calls.NEW + " INTEGER");
    }

    @Override
    public String getType(Uri uri) {
        return CallLog.Calls.CONTENT_TYPE;
    }
}
