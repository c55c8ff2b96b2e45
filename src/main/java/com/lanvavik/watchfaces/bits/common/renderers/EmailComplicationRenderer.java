package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.common.activity.WearableConfirmationActivity;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;

/**
 * Shows the unread email total under an icon; the XXL layout also lists the unread count of each
 * account, or a "no unread email" text. Drawn like {@link MissedCallsComplicationRenderer}.
 */
public class EmailComplicationRenderer extends ExtendedTapComplicationRenderer {

    /** Sizes and offsets are in units of a 320 px screen. */
    private static final float SPEC_SIZE = 320.0f;

    /** Indexed by ComplicationLayoutSize ordinal; the icon is square. */
    private static final float[] ICON_SIZES = new float[] { 33.0f, 33.0f, 53.0f, 53.0f, 53.0f, 33.0f };
    private static final float[] ICON_OFFSETS = new float[] { -15.0f, -15.0f, -17.0f, -24.0f, -24.0f, -68.0f };
    private static final float[] TEXT_SIZES = new float[] { 30.0f, 30.0f, 30.0f, 42.0f, 42.0f, 30.0f };
    private static final float[] COUNT_OFFSETS = new float[] { 20.0f, 20.0f, 26.0f, 35.0f, 35.0f, -24.0f };

    /** XXL: the first account line, the spacing of the lines, and how many accounts are listed. */
    private static final float ACCOUNT_OFFSET = 12.0f;
    private static final float ACCOUNT_SPACING = 26.0f;
    private static final float ACCOUNT_TEXT_SIZE = 18.0f;
    private static final int MAX_XXL_ACCOUNTS = 3;
    private static final float HORIZONTAL_MARGIN = 14.0f;
    private static final int SECONDARY_TEXT_ALPHA = 127;

    /** The phone opens its email app on this message. */
    private static final String OPEN_INBOX_PATH = "/email_open_inbox";

    private float mScreenSize = SPEC_SIZE;
    private float mIconOffset;
    private float mCountOffset;

    private int mTotal = 0;
    private ArrayList<String> mAddresses = new ArrayList<>();
    private ArrayList<Integer> mCounts = new ArrayList<>();

    private final String mEllipsisText;
    private final String mNoPermissionText;
    private final String mPermissionName;

    private final Paint mCountPaint;
    private final Paint mAccountPaint;

    private final VectorDrawable mEmailDrawable;
    private final VectorDrawable mNoPermissionDrawable;

    public EmailComplicationRenderer(BitsComplicationSettingsModel settingsModel,
            BitsRendererPlatform platform) {
        super(settingsModel, platform);
        mEllipsisText = getContext().getString(R.string.ellipsis);
        mNoPermissionText = getContext().getString(R.string.double_em_dash);
        mPermissionName = getContext().getString(R.string.email_complication_permission_name);
        mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCountPaint.setTextAlign(Paint.Align.CENTER);
        mCountPaint.setColor(Color.WHITE);
        mAccountPaint = new Paint(mCountPaint);
        mAccountPaint.setAlpha(SECONDARY_TEXT_ALPHA);
        mEmailDrawable = VectorDrawable.getDrawable(platform.getResourceContext(this),
                R.drawable.vector_email_48);
        mNoPermissionDrawable = VectorDrawable.getDrawable(platform.getResourceContext(this),
                R.drawable.permission_error_icon);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.EMAIL_DATA;
    }

    private float getScreenValue(float value) {
        return value / SPEC_SIZE * mScreenSize;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float screenSize,
            int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, screenSize, layoutComplicationCount,
                complicationLayoutSize);
        mScreenSize = screenSize;
        int ordinal = complicationLayoutSize.ordinal();
        mIconOffset = getScreenValue(ICON_OFFSETS[ordinal]);
        mCountOffset = getScreenValue(COUNT_OFFSETS[ordinal]);
        Typeface typeface = Typeface.create(ordinal == 3 || ordinal == 4 ? "sans-serif-light" : "sans-serif",
                Typeface.NORMAL);
        mCountPaint.setTextSize(getScreenValue(TEXT_SIZES[ordinal]));
        mCountPaint.setTypeface(typeface);
        mAccountPaint.setTextSize(getScreenValue(ACCOUNT_TEXT_SIZE));
        mAccountPaint.setTypeface(typeface);
        int iconSize = (int) getScreenValue(ICON_SIZES[ordinal]);
        mEmailDrawable.setBounds(0, 0, iconSize, iconSize);
        updateOffscreenCanvas();
    }

    private void updateOffscreenCanvas() {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!hasPermission() && mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawNoPermissionXxlState(mCanvas, mNoPermissionDrawable, mPermissionName);
            return;
        }
        float iconLeft = mRenderSurfaceCenter.x - 0.5f * mEmailDrawable.getBounds().width();
        float iconTop = mRenderSurfaceCenter.y + mIconOffset - 0.5f * mEmailDrawable.getBounds().height();
        mCanvas.save();
        mCanvas.translate(iconLeft, iconTop);
        mEmailDrawable.draw(mCanvas);
        mCanvas.restore();
        String countText = hasPermission() ? String.format("%d", mTotal) : mNoPermissionText;
        mCanvas.drawText(countText, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mCountOffset, mCountPaint);
        if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawAccountsXxl();
        }
    }

    /** One line per account, "count  address", cut to the chord; or the no-unread text. */
    private void drawAccountsXxl() {
        float y = mRenderSurfaceCenter.y + getScreenValue(ACCOUNT_OFFSET);
        if (mTotal == 0) {
            mCanvas.drawText(getContext().getString(R.string.email_complication_xxl_no_unread_label),
                    mRenderSurfaceCenter.x, y, mAccountPaint);
            return;
        }
        for (int i = 0; i < mAddresses.size() && i < mCounts.size() && i < MAX_XXL_ACCOUNTS; i++) {
            float lineY = y + i * getScreenValue(ACCOUNT_SPACING);
            String line = String.format("%d  %s", mCounts.get(i), mAddresses.get(i));
            mCanvas.drawText(trimToWidth(line, getChordWidth(lineY - mRenderSurfaceCenter.y)),
                    mRenderSurfaceCenter.x, lineY, mAccountPaint);
        }
    }

    /** Width of the disc at the given height from its centre, less a margin on each side. */
    private float getChordWidth(float y) {
        float radius = mDiameterPixels / 2.0f;
        return 2.0f * (float) Math.sqrt(Math.max(0.0f, radius * radius - y * y))
                - 2.0f * getScreenValue(HORIZONTAL_MARGIN);
    }

    private String trimToWidth(String text, float maxWidth) {
        if (mAccountPaint.measureText(text) <= maxWidth) {
            return text;
        }
        String trimmed = text;
        while (trimmed.length() > 0 && mAccountPaint.measureText(trimmed + mEllipsisText) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + mEllipsisText;
    }

    @Override
    public void setHasPermission(boolean hasPermission) {
        boolean oldHasPermission = hasPermission();
        super.setHasPermission(hasPermission);
        if (oldHasPermission != hasPermission) {
            updateOffscreenCanvas();
        }
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        if (hasPermission()) {
            canvas.drawColor(COLOR_BACKGROUND_OPEN_ON_PHONE);
            drawOpenOnPhone(getContext().getString(R.string.open_on_phone_extended), canvas);
        } else {
            super.drawExtendedTapCallToAction(canvas);
        }
    }

    @Override
    public void performExtendedTapAction() {
        // Asks the phone to open its email app, then shows the confirmation screen.
        getSharedWearableAPIHelper().putMessage(OPEN_INBOX_PATH, null, null);
        Intent intent = new Intent(getContext(), WearableConfirmationActivity.class);
        intent.putExtra("animation_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onBitsDataChanged(BitsDataUri path, DataMap data) {
        super.onBitsDataChanged(path, data);
        DataMap emailDataMap = data.getDataMap(BitsDataKey.UNREAD_EMAIL_DATA.toString());
        if (path.equals(BitsDataUri.EMAIL_DATA) && emailDataMap != null) {
            mTotal = emailDataMap.getInt(BitsDataKey.UNREAD_EMAIL_TOTAL_COUNT.toString(), 0);
            ArrayList<String> addresses = emailDataMap.getStringArrayList(BitsDataKey.UNREAD_EMAIL_ADDRESSES.toString());
            ArrayList<Integer> counts = emailDataMap.getIntegerArrayList(BitsDataKey.UNREAD_EMAIL_COUNTS.toString());
            mAddresses = addresses != null ? addresses : new ArrayList<String>();
            mCounts = counts != null ? counts : new ArrayList<Integer>();
            updateOffscreenCanvas();
        }
    }
}
