// Stand-in for Gmail's content provider (authority "com.google.android.gm"), of which only the
// labels of an account are served, at content://com.google.android.gm/<account>/labels;
// UnreadEmailRequestHandler reads them. Each row is a label with its canonical name ("^i" is the
// inbox) and conversation counts, kept in memory.
// Start: a host registers it with
// Robolectric.buildContentProvider(GmailLabelsProvider.class).create("com.google.android.gm") and
// inserts an account's labels through the ContentResolver at that account's labels URI.
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class GmailLabelsProvider extends InMemoryTableProvider {

    private static final String ACCOUNT = "account";

    public GmailLabelsProvider() {
        super("labels", ACCOUNT + " TEXT, canonicalName TEXT, name TEXT, numConversations INTEGER, "
                + "numUnreadConversations INTEGER");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, ACCOUNT + " = ?", new String[]{uri.getPathSegments().get(0)}, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues label = new ContentValues(values);
        label.put(ACCOUNT, uri.getPathSegments().get(0));
        return super.insert(uri, label);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.google.android.gm.label";
    }
}
