// Part of the stand-in content providers (CallLogProvider, GmailLabelsProvider): one table in an
// in-memory SQLite database that insert, query, update and delete work on.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

abstract class InMemoryTableProvider extends ContentProvider {

    private final String mTable;
    private final String mColumns;
    private SQLiteDatabase mDatabase;

    /** @param columns the table's columns besides _id, as in CREATE TABLE */
    InMemoryTableProvider(String table, String columns) {
        mTable = table;
        mColumns = columns;
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY, " + mColumns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(mTable, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update(mTable, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(mTable, selection, selectionArgs);
    }
}
