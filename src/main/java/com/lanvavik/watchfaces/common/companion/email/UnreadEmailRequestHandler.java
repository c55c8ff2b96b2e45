package com.lanvavik.watchfaces.common.companion.email;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.CompanionRequestHandler;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the unread inbox conversations of each Google account, from Gmail's labels provider,
 * and their total. The message {@link #OPEN_INBOX_PATH} opens the phone's email app.
 */
public class UnreadEmailRequestHandler extends CompanionRequestHandler {

    private static final String GMAIL_LABELS_URI = "content://com.google.android.gm/%s/labels";
    private static final String CANONICAL_NAME = "canonicalName";
    private static final String NUM_UNREAD_CONVERSATIONS = "numUnreadConversations";
    private static final String INBOX = "^i";
    private static final String OPEN_INBOX_PATH = "/email_open_inbox";

    public UnreadEmailRequestHandler(Context context) {
        super(context, MessageMediator.UNREAD_EMAIL, Manifest.permission.GET_ACCOUNTS,
                "com.google.android.gm.permission.READ_CONTENT_PROVIDER");
    }

    @Override
    public List<String> getSupportedPaths() {
        List<String> paths = new ArrayList<>(super.getSupportedPaths());
        paths.add(OPEN_INBOX_PATH);
        return paths;
    }

    @Override
    public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {
        if (OPEN_INBOX_PATH.equals(path)) {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            super.onMessageReceived(path, dataMap, wearableAPIHelper);
        }
    }

    @Override
    protected void onRequest(DataMap request, WearableAPIHelper wearableAPIHelper) {
        ArrayList<String> addresses = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        int total = 0;
        for (Account account : AccountManager.get(mContext).getAccountsByType("com.google")) {
            Cursor cursor = mContext.getContentResolver().query(Uri.parse(String.format(GMAIL_LABELS_URI, account.name)),
                    new String[]{CANONICAL_NAME, NUM_UNREAD_CONVERSATIONS}, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    if (INBOX.equals(cursor.getString(0))) {
                        addresses.add(account.name);
                        counts.add(cursor.getInt(1));
                        total += cursor.getInt(1);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        DataMap data = new DataMap();
        data.putStringArrayList(BitsDataKey.UNREAD_EMAIL_ADDRESSES.toString(), addresses);
        data.putIntegerArrayList(BitsDataKey.UNREAD_EMAIL_COUNTS.toString(), counts);
        data.putInt(BitsDataKey.UNREAD_EMAIL_TOTAL_COUNT.toString(), total);
        reply(request, data, wearableAPIHelper);
    }
}
