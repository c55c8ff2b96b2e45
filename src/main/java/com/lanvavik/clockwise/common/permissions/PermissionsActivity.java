package com.lanvavik.clockwise.common.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the user for permissions on this device and reports the granted ones to a
 * {@link ResultReceiver}, then finishes. Started by {@link #check}.
 */
public class PermissionsActivity extends Activity {

    /** Result key: the checked permissions that are granted. */
    public static final String KEY_GRANTED = "granted";

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RECEIVER = "receiver";

    /**
     * Checks the permissions on this device. When some are missing and {@code ask} is set, the
     * user is asked for those first; the receiver then gets the granted ones under
     * {@link #KEY_GRANTED}.
     */
    public static void check(Context context, ArrayList<String> permissions, boolean ask, ResultReceiver receiver) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : missing).add(permission);
        }

        if (!ask || missing.isEmpty()) {
            sendGranted(receiver, granted);
            return;
        }

        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putStringArrayListExtra(KEY_GRANTED, granted);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, missing);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void sendGranted(ResultReceiver receiver, ArrayList<String> granted) {
        Bundle result = new Bundle();
        result.putStringArrayList(KEY_GRANTED, granted);
        receiver.send(Activity.RESULT_OK, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ArrayList<String> missing = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = getIntent().getStringArrayListExtra(KEY_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        sendGranted((ResultReceiver) getIntent().getParcelableExtra(EXTRA_RECEIVER), granted);
        finish();
    }
}
