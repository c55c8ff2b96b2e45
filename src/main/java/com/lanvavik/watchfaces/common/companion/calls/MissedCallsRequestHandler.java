package com.lanvavik.watchfaces.common.companion.calls;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.CompanionRequestHandler;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the count of new missed calls from the phone's call log, with the last caller and the
 * time of that call. The message {@link #OPEN_CALL_LOG_PATH} opens the call log.
 */
public class MissedCallsRequestHandler extends CompanionRequestHandler {

    private static final String OPEN_CALL_LOG_PATH = "/calls_open_call_log";

    public MissedCallsRequestHandler(Context context) {
        super(context, MessageMediator.MISSED_CALLS, Manifest.permission.READ_CALL_LOG);
    }

    @Override
    public List<String> getSupportedPaths() {
        List<String> paths = new ArrayList<>(super.getSupportedPaths());
        paths.add(OPEN_CALL_LOG_PATH);
        return paths;
    }

    @Override
    public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {
        if (OPEN_CALL_LOG_PATH.equals(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(CallLog.Calls.CONTENT_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            super.onMessageReceived(path, dataMap, wearableAPIHelper);
        }
    }

    @Override
    protected void onRequest(DataMap request, WearableAPIHelper wearableAPIHelper) {
        DataMap data = new DataMap();
        Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"},
                CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            try {
                data.putInt(BitsDataKey.MISSED_CALLS_COUNT.toString(), cursor.getCount());
                if (cursor.moveToFirst()) {
                    String contact = TextUtils.isEmpty(cursor.getString(0)) ? cursor.getString(1) : cursor.getString(0);
                    if (!TextUtils.isEmpty(contact)) {
                        data.putString(BitsDataKey.MISSED_CALLS_CONTACT.toString(), contact);
                    }
                    data.putLong(BitsDataKey.MISSED_CALLS_TIME.toString(), cursor.getLong(2));
                }
            } finally {
                cursor.close();
            }
        }
        reply(request, data, wearableAPIHelper);
    }
}
