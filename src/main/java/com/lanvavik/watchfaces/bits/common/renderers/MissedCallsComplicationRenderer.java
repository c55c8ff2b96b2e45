/*
 * Draws a missed-calls complication into the inherited offscreen canvas. Normally that is a
 * missed-call icon above the call count; the XXL layout also shows the latest caller, how long ago
 * the call was and how many more calls there are, or else a wrapped no-calls message. Call data
 * arrives through onBitsDataChanged and layout metrics through applyLayoutProperties. Both, like
 * watch-mode, style and permission changes, lead to updateOffscreenCanvas, which clears the canvas
 * and repaints it from the stored fields. Sizes are authored for a 320-pixel screen and scaled by
 * getScreenValue, with per-layout values chosen by the layout size's ordinal. An extended tap
 * sends a message to open the call log and shows a confirmation activity.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.common.activity.WearableConfirmationActivity;
import com.wnafee.vector.compat.VectorDrawable;

/**
 * Reads mCanvas, mRenderSurfaceCenter, mDiameterPixels, mComplicationLayoutSize and the permission
 * state from the superclass but never assigns them here.
 */
public class MissedCallsComplicationRenderer extends ExtendedTapComplicationRenderer {

    /**
     * Reference screen size in pixels for which every size and offset below is authored.
     */
    private static final float SPEC_SIZE = 320.0f;

    private static final float NUMBER_TEXT_SIZE = 24.0f;
    private static final float TIME_TEXT_SIZE = 18.0f;
    private static final float MORE_TEXT_SIZE = 18.0f;

    /**
     * Rows are {height, width} for each layout size, indexed by ComplicationLayoutSize ordinal;
     * the icon is drawn as a square of the larger of the two.
     */
    private static final float[][] ICON_SIZES =
            new float[][] {
                    { 33.0f, 33.0f },
                    { 33.0f, 33.0f },
                    { 53.0f, 53.0f },
                    { 53.0f, 53.0f },
                    { 53.0f, 53.0f },
                    { 33.0f, 33.0f }
            };

    // The last entry is used by the XXL layout when there are no missed calls.
    private static final float[] ICON_OFFSETS =
            new float[] {
                    -15.0f,
                    -15.0f,
                    -17.0f,
                    -24.0f,
                    -24.0f,
                    -68.0f,
                    -44.0f
            };

    /**
     * Indexed by layout ordinal like ICON_SIZES; the typeface goes to all four paints, while
     * TEXT_SIZES sets only the count paint's size.
     */
    private static final String[] TYPEFACES =
            new String[] {
                    "sans-serif",
                    "sans-serif",
                    "sans-serif",
                    "sans-serif-light",
                    "sans-serif-light",
                    "sans-serif"
            };

    private static final float[] TEXT_SIZES =
            new float[] {
                    30.0f,
                    30.0f,
                    30.0f,
                    42.0f,
                    42.0f,
                    30.0f
            };

    // The last entry is used by the XXL layout when there are no missed calls.
    private static final float[] COUNT_OFFSETS =
            new float[] {
                    20.0f,
                    20.0f,
                    26.0f,
                    35.0f,
                    35.0f,
                    -24.0f,
                    1.0f
            };

    /**
     * Vertical offsets below the render-surface center, in reference pixels: the first three are
     * baselines for the XXL contact, time and more label, the last is the origin of the no-calls
     * text block.
     */
    private static final float NUMBER_OFFSET = 8.0f;
    private static final float TIME_OFFSET = 36.0f;
    private static final float MORE_OFFSET = 63.0f;
    private static final float NO_CALLS_OFFSET = 13.0f;
    /**
     * Inset from the circle edge on each side: subtracted twice for the contact width and four
     * times for the no-calls text width.
     */
    private static final float HORIZONTAL_MARGIN = 14.0f;
    private static final int TEXT_COLOR = Color.WHITE;
    /**
     * Half opacity for the time line and, through the copied paint, the no-calls message.
     */
    private static final int SECONDARY_TEXT_ALPHA = 127;

    /**
     * Starts at SPEC_SIZE, so getScreenValue returns values unchanged until applyLayoutProperties
     * supplies the real size.
     */
    private float mScreenSize = SPEC_SIZE;
    private final Paint mCountPaint;
    private float mCountOffset = 0.0f;
    private float mNumberOffset = 0.0f;
    private float mTimeOffset = 0.0f;
    private float mMoreOffset = 0.0f;
    private float mNoCallsOffset = 0.0f;
    private float mIconWidth = 0.0f;
    private float mIconHeight = 0.0f;
    private float mIconOffset = 0.0f;
    /**
     * Last received call data; a count of zero is always stored with an empty contact and a time
     * of 0.
     */
    private int mCalls = 0;
    private String mContact = "";
    private long mTime = 0;
    /**
     * Widest pixel width the contact text may take, recomputed on each layout change.
     */
    private float mContactMaxLength;
    private String mPermissionName = "";
    /**
     * Built in applyLayoutProperties; an XXL redraw with zero calls needs it to exist.
     */
    private StaticLayout mNoMissedCallsTextLayout;

    private String mEllipsisText;
    private String mNoPermissionText;

    private final Paint mNumberPaint;
    private final Paint mTimePaint;
    private final Paint mMorePaint;

    private VectorDrawable mMissedCallDrawable;
    private VectorDrawable mNoPermissionDrawable;

    public MissedCallsComplicationRenderer(BitsComplicationSettingsModel settingsModel,
            BitsRendererPlatform platform) {
        super(settingsModel, platform);
        mEllipsisText = getContext().getString(R.string.ellipsis);
        mNoPermissionText = getContext().getString(R.string.double_em_dash);
        mPermissionName = getContext().getString(R.string.calls_complication_permission_name);
        // The other three paints copy this one, so alignment, color and anti-aliasing are set
        // before the copies are made; centered alignment lets every text be drawn at the center x.
        mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCountPaint.setTextAlign(Paint.Align.CENTER);
        mCountPaint.setColor(TEXT_COLOR);
        mNumberPaint = new Paint(mCountPaint);
        mTimePaint = new Paint(mCountPaint);
        mTimePaint.setAlpha(SECONDARY_TEXT_ALPHA);
        mMorePaint = new Paint(mCountPaint);
        mMissedCallDrawable = VectorDrawable.getDrawable(platform.getResourceContext(this),
                R.drawable.vector_missed_call_48);
        mNoPermissionDrawable = VectorDrawable.getDrawable(platform.getResourceContext(this),
                R.drawable.permission_error_icon);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.MISSED_CALLS_DATA;
    }

    /**
     * Example: on a 400-pixel screen the 30-pixel count text becomes 30 / 320 * 400 = 37.5 pixels.
     */
    private float getScreenValue(float value) {
        return value / SPEC_SIZE * mScreenSize;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float screenSize,
            int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, screenSize, layoutComplicationCount,
                complicationLayoutSize);

        mScreenSize = screenSize;
        // The ordinal indexes every per-layout table, so the table rows must follow the enum's
        // order.
        int ordinal = complicationLayoutSize.ordinal();
        mIconHeight = getScreenValue(ICON_SIZES[ordinal][0]);
        mIconWidth = getScreenValue(ICON_SIZES[ordinal][1]);
        mIconOffset = getScreenValue(ICON_OFFSETS[ordinal]);
        mCountOffset = getScreenValue(COUNT_OFFSETS[ordinal]);
        mNumberOffset = getScreenValue(NUMBER_OFFSET);
        mTimeOffset = getScreenValue(TIME_OFFSET);
        mMoreOffset = getScreenValue(MORE_OFFSET);
        mNoCallsOffset = getScreenValue(NO_CALLS_OFFSET);

        mCountPaint.setTextSize(getScreenValue(TEXT_SIZES[ordinal]));
        mCountPaint.setTypeface(Typeface.create(TYPEFACES[ordinal], Typeface.NORMAL));
        mNumberPaint.setTextSize(getScreenValue(NUMBER_TEXT_SIZE));
        mNumberPaint.setTypeface(Typeface.create(TYPEFACES[ordinal], Typeface.NORMAL));
        mTimePaint.setTextSize(getScreenValue(TIME_TEXT_SIZE));
        mTimePaint.setTypeface(Typeface.create(TYPEFACES[ordinal], Typeface.NORMAL));
        mMorePaint.setTextSize(getScreenValue(MORE_TEXT_SIZE));
        mMorePaint.setTypeface(Typeface.create(TYPEFACES[ordinal], Typeface.NORMAL));

        // The bounds are a square at the origin; drawIcon moves the canvas rather than the bounds.
        float maxDimension = Math.max(mIconWidth, mIconHeight);
        mMissedCallDrawable.setBounds(0, 0, (int) maxDimension, (int) maxDimension);

        // Both helpers read values set above (the number offset, the time paint's size and
        // typeface), so they must come after them; the redraw comes last so it uses the new
        // layout.
        calculateContactMaxLength();
        createNoMissedCallsText();
        updateOffscreenCanvas();
    }

    private void calculateContactMaxLength() {
        // Chord width of the complication circle at the contact baseline's distance from the
        // center, minus one margin per side. With a 320-pixel diameter on a 320-pixel screen: 2 *
        // sqrt(160² − 8²) ≈ 319.6, minus 2 * 14 = 28, gives about 291.6 pixels.
        float intersectingYPoint = Math.abs(mNumberOffset);
        float side1 =
                2.0f * (float) Math.sqrt(
                        Math.pow(mDiameterPixels / 2.0f, 2.0) - Math.pow(intersectingYPoint, 2.0));
        float side2 = 2.0f * getScreenValue(HORIZONTAL_MARGIN);
        mContactMaxLength = side1 - side2;
    }

    private void createNoMissedCallsText() {
        // Uses the same chord method at the no-calls offset, but with two margins per side so the
        // wrapped message stays further from the edge.
        float intersectingYPoint = Math.abs(mNoCallsOffset);
        float side1 = 2.0f * (float) Math.sqrt(
                Math.pow(mDiameterPixels / 2.0f, 2.0) - Math.pow(intersectingYPoint, 2.0));
        float side2 = 4.0f * getScreenValue(HORIZONTAL_MARGIN);
        float maxLineWidth = side1 - side2;
        String noMissedCallsText =
                getContext().getString(R.string.calls_complication_xxl_no_missed_calls_label);
        // Copying mTimePaint gives the message the time line's current size, typeface and half
        // alpha.
        TextPaint textPaint = new TextPaint(mTimePaint);
        mNoMissedCallsTextLayout =
                new StaticLayout(noMissedCallsText, textPaint, (int) maxLineWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    private void updateOffscreenCanvas() {
        // CLEAR wipes the previous pixels, since every path below only draws on top.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Without permission the XXL layout shows only the permission state; other layouts keep
        // the icon and show mNoPermissionText in place of the count.
        if (!hasPermission() && mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawNoPermissionXxlState(mCanvas, mNoPermissionDrawable, mPermissionName);
        } else {
            // The XXL helpers reset mIconOffset and mCountOffset, so they must run before the icon
            // and count are drawn.
            if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
                if (mCalls == 0) {
                    drawNoMissedCallsXxl();
                } else {
                    drawMissedCallDetailsXxl();
                }
            }
            drawIcon(mCanvas);
            drawMissedCallsCountText(mCanvas);
        }
    }

    private void drawIcon(Canvas canvas) {
        if (mMissedCallDrawable != null) {
            // Centers the drawable on center x and on center y plus mIconOffset; save/restore
            // keeps the translation from shifting later drawing.
            float iconLeft =
                    mRenderSurfaceCenter.x - 0.5f * mMissedCallDrawable.getBounds().width();
            float iconTop =
                    mRenderSurfaceCenter.y + mIconOffset - 0.5f * mMissedCallDrawable
                            .getBounds().height();
            canvas.save();
            canvas.translate(iconLeft, iconTop);
            mMissedCallDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawMissedCallsCountText(Canvas canvas) {
        // The count is centered with its baseline mCountOffset below the center.
        String callText = String.format("%d", mCalls);
        if (!hasPermission()) {
            callText = mNoPermissionText;
        }
        canvas.drawText(callText, mRenderSurfaceCenter.x, (mRenderSurfaceCenter.y + mCountOffset),
                mCountPaint);
    }

    private void drawNoMissedCallsXxl() {
        // Uses the extra seventh entry, at XXL ordinal + 1, to move the icon and count for the
        // no-calls layout. These values stay until drawMissedCallDetailsXxl or
        // applyLayoutProperties sets them again.
        mIconOffset = getScreenValue(ICON_OFFSETS[ComplicationLayoutSize.XXL.ordinal() + 1]);
        mCountOffset = getScreenValue(COUNT_OFFSETS[ComplicationLayoutSize.XXL.ordinal() + 1]);
        mCanvas.save();
        // The layout draws relative to its origin, so this puts the origin at center x and
        // mNoCallsOffset below the center.
        mCanvas.translate(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mNoCallsOffset);
        mNoMissedCallsTextLayout.draw(mCanvas);
        mCanvas.restore();
    }

    private void drawMissedCallDetailsXxl() {
        // Undoes drawNoMissedCallsXxl's offsets once there are calls.
        mIconOffset = getScreenValue(ICON_OFFSETS[ComplicationLayoutSize.XXL.ordinal()]);
        mCountOffset = getScreenValue(COUNT_OFFSETS[ComplicationLayoutSize.XXL.ordinal()]);
        mCanvas.drawText(trimContact(mContact), mRenderSurfaceCenter.x,
                (mRenderSurfaceCenter.y + mNumberOffset), mNumberPaint);
        mCanvas.drawText(getRelativeTime(mTime), mRenderSurfaceCenter.x,
                (mRenderSurfaceCenter.y + mTimeOffset), mTimePaint);
        // The first call is shown by its contact and time, so the label counts the rest: with 3
        // calls it is formatted with 2.
        if (mCalls > 1) {
            String more =
                    getContext().getString(R.string.calls_complication_xxl_more_label, mCalls - 1);
            mCanvas.drawText(more, mRenderSurfaceCenter.x, (mRenderSurfaceCenter.y + mMoreOffset),
                    mMorePaint);
        }
    }

    private String getRelativeTime(long time) {
        // A time below 1, as stored for zero calls or a missing time key, gives an empty string;
        // otherwise the span is abbreviated with minutes as the smallest unit.
        return time < 1 ? "" : DateUtils.getRelativeTimeSpanString(time,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    private String trimContact(String contact) {
        String trimmedContact = contact;
        // Text that already fits is returned unchanged. Otherwise characters are dropped from the
        // end until the rest plus the ellipsis fits; if nothing remains, the empty string is
        // returned rather than a lone ellipsis.
        float width = mNumberPaint.measureText(trimmedContact);
        if (width > mContactMaxLength) {
            String trimmedText = trimmedContact + mEllipsisText;
            while (trimmedContact.length() > 0 && (width = mNumberPaint.measureText(trimmedText))
                    > mContactMaxLength) {
                trimmedContact = trimmedContact.substring(0, trimmedContact.length() - 1);
                trimmedText = trimmedContact + mEllipsisText;
            }
            if (trimmedContact.length() > 0) {
                trimmedContact = trimmedText;
            }
        }
        return trimmedContact;
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        updateColors();
        updateOffscreenCanvas();
    }

    @Override
    public void setStyle(BitsStyle style) {
        super.setStyle(style);
        updateColors();
        updateOffscreenCanvas();
    }

    /**
     * Only the count paint is reset here; the other paints keep the colors set in the constructor.
     */
    private void updateColors() {
        mCountPaint.setColor(TEXT_COLOR);
    }

    @Override
    public void setHasPermission(boolean hasPermission) {
        // Read before super changes it, so the canvas is redrawn only when the permission actually
        // flips.
        boolean oldHasPermission = hasPermission();
        super.setHasPermission(hasPermission);
        if (oldHasPermission != hasPermission) {
            updateOffscreenCanvas();
        }
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        // With permission the whole area shows the open-on-phone prompt; without it the superclass
        // decides what to draw.
        if (hasPermission()) {
            canvas.drawColor(COLOR_BACKGROUND_OPEN_ON_PHONE);
            drawOpenOnPhone(getContext().getString(R.string.open_on_phone_extended), canvas);
        } else {
            super.drawExtendedTapCallToAction(canvas);
        }
    }

    @Override
    public void performExtendedTapAction() {
        // Sends the message with no extra arguments before showing the confirmation.
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        getSharedWearableAPIHelper().putMessage("/calls_open_call_log", null, null);
        Intent intent = new Intent(getContext(), WearableConfirmationActivity.class);
        intent.putExtra("animation_type", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onBitsDataChanged(BitsDataUri path, DataMap data) {
        super.onBitsDataChanged(path, data);
        // Ignores other paths and data without the missed-calls key; the nested map must also be
        // present before anything is stored or redrawn.
        if (path.equals(BitsDataUri.MISSED_CALLS_DATA) &&
                data.containsKey(BitsDataKey.MISSED_CALLS_DATA.toString())) {
            DataMap callsDataMap = data.getDataMap(BitsDataKey.MISSED_CALLS_DATA.toString());
            if (callsDataMap != null) {
                // A missing count reads as 0. With zero calls the contact and time are cleared, so
                // the XXL view shows the no-calls message.
                mCalls = callsDataMap.getInt(BitsDataKey.MISSED_CALLS_COUNT.toString(), 0);
                if (mCalls == 0) {
                    mContact = "";
                    mTime = 0;
                } else {
                    // A missing contact falls back to the calls_complication_xxl_unknow_label
                    // string, and a missing time to 0, which getRelativeTime renders as empty.
                    mContact = callsDataMap.
                            getString(BitsDataKey.MISSED_CALLS_CONTACT.toString(),
                                    getContext().getString(
                                            R.string.calls_complication_xxl_unknow_label));
                    mTime = callsDataMap.getLong(BitsDataKey.MISSED_CALLS_TIME.toString(), 0);
                }
                updateOffscreenCanvas();
            }
        }
    }
}
