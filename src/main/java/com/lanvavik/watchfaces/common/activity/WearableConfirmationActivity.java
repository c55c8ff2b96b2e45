package com.lanvavik.watchfaces.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.lanvavik.watchfaces.bits.common.R;

/**
 * Shows a short confirmation of the kind given by the int extra "animation_type" (1 success,
 * 2 opened on the phone, 3 failure), then finishes itself.
 */
public class WearableConfirmationActivity extends Activity {

    private static final String EXTRA_ANIMATION_TYPE = "animation_type";
    private static final int OPEN_ON_PHONE_ANIMATION = 2;
    private static final int FAILURE_ANIMATION = 3;

    private static final long DISPLAY_TIME_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int animationType = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 1);
        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(animationType == OPEN_ON_PHONE_ANIMATION ? R.string.confirmation_open_on_phone
                : animationType == FAILURE_ANIMATION ? R.string.confirmation_failure : R.string.confirmation_success);
        setContentView(messageView);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DISPLAY_TIME_MS);
    }
}
