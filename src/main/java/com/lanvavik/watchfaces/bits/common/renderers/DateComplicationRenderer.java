package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Draws the date once into the off-screen canvas and redraws only on layout, watch mode or date
 * change; XXL shows a month grid, other sizes a weekday, day number and optional month.
 */
public class DateComplicationRenderer extends ExtendedTapComplicationRenderer {

    /**
     * Width of the spec coordinate system that all spec-pixel constants are measured in.
     */
    private static final float SPEC_SIZE = 320f;

    /**
     * Text size of day name/month in spec pixels.
     */
    private static final float TEXT_SIZE_SMALL  = 18f;
    private static final float TEXT_SIZE_LARGE = 30f;

    /**
     * Text color of day name/month/number text
     */
    private static final int TEXT_COLOR = Color.WHITE;

    private static final Typeface mRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface mMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    private static final Typeface mCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    /**
     * Index 0 is used by L and XL, 1 by M, 2 by XS and S.
     */
    private static final int[] DAY_EXTRA_Y_OFFSET = new int[] {26, 22, 8};
    /**
     * Index 0 is used by L and XL, 1 by M; XS and S draw no month.
     */
    private static final int[] MONTH_EXTRA_Y_OFFSET = new int[] {38, 34};
    private static final int DATE_EXTRA_Y_OFFSET = 12;

    /**
     * In XXL mode, horizontal offset in spec pixels of the first column of the grid of numbers from the center.
     */
    private static final float DATE_GRID_HORIZONTAL_OFFSET = -66f;

    /**
     * In XXL mode, horizontal offset in spec pixels between the center of numbers in the grid.
     */
    private static final float DATE_GRID_HORIZONTAL_OFFSET_DELTA = 22f;

    /**
     * In XXL mode, vertical offset in spec pixels of the top of the grid of numbers from the center.
     */
    private static final float DATE_GRID_VERTICAL_OFFSET = -36.0f;

    /**
     * In XXL mode, vertical offset in spec pixels between the centers of rows in the grid.
     */
    private static final float DATE_GRID_VERTICAL_OFFSET_DELTA = 21f;

    /**
     * In XXL mode, extra vertical offset in spec pixels of the grid when the month needs an extra row.
     */
    private static final float DATE_GRID_VERTICAL_OFFSET_EXTRA_LINE = -10f;

    /**
     * In XXL mode, vertical offset in spec pixels of the underline below the current day in the grid.
     */
    private static final float DATE_GRID_UNDERLINE_VERTICAL_OFFSET = 3f;

    /**
     * In XXL mode, width in spec pixels of the underline below the current day in the grid (days 10-31).
     */
    private static final float DATE_GRID_UNDERLINE_WIDTH_LONG = 9f;

    /**
     * In XXL mode, width in spec pixels of the underline below the current day in the grid (days 1-9).
     */
    private static final float DATE_GRID_UNDERLINE_WIDTH_SHORT = 4.5f;

    /**
     * In XXL mode, stroke width of the underline below the current day in the grid.
     */
    private static final int DATE_GRID_UNDERLINE_STROKE_WIDTH = 2;

    /**
     * Out of 255, so future days in the grid are drawn at about half opacity.
     */
    private static final int ALPHA_HALF = 127;

    /**
     * Until applyLayoutProperties runs, this equals SPEC_SIZE, so getScreenValue returns spec
     * values unchanged.
     */
    private float mScreenSize = SPEC_SIZE;

    /**
     * Paint used to draw the day name/month. Antialiasing is enabled.
     */
    private Paint mDayMonthPaint = new Paint();

    /**
     * Paint used to draw the date. Antialiasing is enabled.
     */
    private Paint mDatePaint = new Paint();

    /**
     * Paint used to draw numbers in the XXL date grid. Antialiasing is enabled.
     */
    private Paint mXXLPaint = new Paint();

    /**
     * Paint used to draw future numbers in the XXL date grid. Antialiasing is enabled.
     */
    private Paint mXXLFuturePaint = new Paint();

    /**
     * Paint used to underline the current day in the XXL date grid. Antialiasing is enabled.
     */
    private Paint mXXLUnderlinePaint = new Paint();

    /**
     * Used to get the weekday in the current locale.
     */
    private SimpleDateFormat mWeekDayFormatter = new SimpleDateFormat("EEE");

    /**
     * Used to get the month in the current locale.
     */
    private SimpleDateFormat mMonthFormatter = new SimpleDateFormat("MMM");

    private float mDayYOffset;
    private float mMonthYOffset;
    private int mDateYOffset;

    private float mDateGridHorizontalOffset;
    private float mDateGridHorizontalOffsetDelta;
    private float mDateGridVerticalOffset;
    private float mDateGridVerticalOffsetDelta;
    private float mDateGridVerticalOffsetExtraLine;
    private float mDateGridUnderlineVerticalOffset;
    private float mDateGridUnderlineWidthLong;
    private float mDateGridUnderlineWidthShort;

    public DateComplicationRenderer(BitsComplicationSettingsModel settings, BitsRendererPlatform rendererPlatform) {
        super(settings, rendererPlatform);
        mDayMonthPaint.setTextAlign(Paint.Align.CENTER);
        mDayMonthPaint.setColor(TEXT_COLOR);
        mDayMonthPaint.setAntiAlias(true);

        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setColor(TEXT_COLOR);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTypeface(mRegular);

        mXXLPaint.setAntiAlias(true);
        mXXLPaint.setTypeface(mCondensed);
        mXXLPaint.setTextAlign(Paint.Align.CENTER);
        mXXLPaint.setColor(TEXT_COLOR);

        mXXLUnderlinePaint.setAntiAlias(true);
        mXXLUnderlinePaint.setColor(TEXT_COLOR);
        mXXLUnderlinePaint.setStrokeWidth(DATE_GRID_UNDERLINE_STROKE_WIDTH);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.DATE_DATA;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);
        mScreenSize = displaySurfaceSize;

        mDayMonthPaint.setTextSize(getScreenValue(TEXT_SIZE_SMALL));
        mDatePaint.setTextSize(getScreenValue(TEXT_SIZE_LARGE));

        // XS and S show only a short weekday and the number, M adds a short month, and L and XL
        // use full names.
        switch (mComplicationLayoutSize) {
            case XS:
            case S:
                mDayMonthPaint.setTypeface(mMedium);
                mWeekDayFormatter = new SimpleDateFormat("EEE");
                // A null formatter skips the month line when drawing.
                mMonthFormatter = null;
                mDayYOffset = getScreenValue(DAY_EXTRA_Y_OFFSET[2]);
                mDateYOffset = getScreenValue(DATE_EXTRA_Y_OFFSET);
                break;
            case M:
                mDayMonthPaint.setTypeface(mRegular);
                mWeekDayFormatter = new SimpleDateFormat("EEE");
                mMonthFormatter = new SimpleDateFormat("MMM");
                mDayYOffset = getScreenValue(DAY_EXTRA_Y_OFFSET[1]);
                mDateYOffset = 0;
                mMonthYOffset = getScreenValue(MONTH_EXTRA_Y_OFFSET[1]);
                break;
            case L:
            case XL:
                mDayMonthPaint.setTypeface(mRegular);
                mWeekDayFormatter = new SimpleDateFormat("EEEE");
                mMonthFormatter = new SimpleDateFormat("MMMM");
                mDayYOffset = getScreenValue(DAY_EXTRA_Y_OFFSET[0]);
                mDateYOffset = 0;
                mMonthYOffset = getScreenValue(MONTH_EXTRA_Y_OFFSET[0]);
                break;
            case XXL:
                mXXLPaint.setTextSize(getScreenValue(TEXT_SIZE_SMALL));
                // Copies every attribute of mXXLPaint, so the text size must be set first; only
                // the alpha then differs.
                mXXLFuturePaint.set(mXXLPaint);
                mXXLFuturePaint.setAlpha(ALPHA_HALF);
                mDateGridHorizontalOffset = getScreenValue(DATE_GRID_HORIZONTAL_OFFSET);
                mDateGridHorizontalOffsetDelta = getScreenValue(DATE_GRID_HORIZONTAL_OFFSET_DELTA);
                mDateGridVerticalOffset = getScreenValue(DATE_GRID_VERTICAL_OFFSET);
                mDateGridVerticalOffsetDelta = getScreenValue(DATE_GRID_VERTICAL_OFFSET_DELTA);
                mDateGridVerticalOffsetExtraLine = getScreenValue(DATE_GRID_VERTICAL_OFFSET_EXTRA_LINE);
                mDateGridUnderlineVerticalOffset = getScreenValue(DATE_GRID_UNDERLINE_VERTICAL_OFFSET);
                mDateGridUnderlineWidthLong = getScreenValue(DATE_GRID_UNDERLINE_WIDTH_LONG);
                mDateGridUnderlineWidthShort = getScreenValue(DATE_GRID_UNDERLINE_WIDTH_SHORT);
                break;
        }

        // Shifts the baseline by half the text height so the digits are centred on the offset;
        // ascent is negative. The compound assignment truncates the result to int.
        mDateYOffset -= (mDatePaint.descent() + mDatePaint.ascent()) / 2.0f;
        updateOffscreenCanvas();
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        updateColors();
        updateOffscreenCanvas();
    }

    /**
     * The same white is used in every watch mode.
     */
    private void updateColors() {
        mDayMonthPaint.setColor(TEXT_COLOR);
        mDatePaint.setColor(TEXT_COLOR);
    }

    /**
     * Convert dimensions from the coordinate system of the watch (320x320) to the scaled
     * screen size.
     */
    private int getScreenValue(int specValue) {
        // The result is truncated, e.g. 26 on a 400 px surface gives 32.5, stored as 32.
        return (int) (specValue / SPEC_SIZE * mScreenSize);
    }

    /**
     * Convert dimensions from the coordinate system of the watch (320x320) to the scaled
     * screen size.
     */
    private float getScreenValue(float specValue) {
        // E.g. 18 spec pixels on a 400 px surface gives 22.5.
        return specValue / SPEC_SIZE * mScreenSize;
    }

    private void updateOffscreenCanvas() {

        // The canvas keeps earlier drawings, so it is erased before the new date is drawn over it.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Calendar now = Calendar.getInstance();
        if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawXXLLayout(now);
        } else {

            // Uses the calendar's zone so the weekday name matches the day number read from the
            // same Calendar.
            mWeekDayFormatter.setTimeZone(now.getTimeZone());
            mCanvas.drawText(mWeekDayFormatter.format(now.getTime()), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y - mDayYOffset, mDayMonthPaint);

            int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
            mCanvas.drawText(dayOfMonth + "", mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mDateYOffset, mDatePaint);

            if (mMonthFormatter != null) {
                mMonthFormatter.setTimeZone(now.getTimeZone());
                mCanvas.drawText(mMonthFormatter.format(now.getTime()), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mMonthYOffset, mDayMonthPaint);
            }
        }
    }

    private void drawXXLLayout(Calendar now) {

        // Today's date with the day set to 1, giving the weekday on which the month starts.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Column of the 1st relative to the locale's first weekday, e.g. Monday first (2) and the
        // 1st on Sunday (1) gives -1, wrapped to 6.
        int startOffset = firstOfMonth.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek();
        if (startOffset < 0)
            startOffset += 7;
        float xOffset = mDateGridHorizontalOffset + (startOffset * mDateGridHorizontalOffsetDelta);
        float yOffset = mDateGridVerticalOffset;

        // Exclusive end index; e.g. startOffset 6 with 31 days gives 37, so the last day at 36 is
        // in row 36 / 7 = 5, the sixth, which triggers the upward shift.
        int endOffset = startOffset + now.getActualMaximum(Calendar.DAY_OF_MONTH);
        if ((endOffset - 1) / 7 == 5) {
            // Shift the grid up when the month needs an extra row
            yOffset += mDateGridVerticalOffsetExtraLine;
        }

        for (int i = startOffset; i < endOffset; i++) {
            // A multiple of 7 starts a new row; the i != 0 check keeps a month that starts in
            // column 0 on the first row.
            if (i != 0 && i % 7 == 0) {
                xOffset = mDateGridHorizontalOffset;
                yOffset += mDateGridVerticalOffsetDelta;
            }
            int day = i - startOffset + 1;

            if (day == now.get(Calendar.DAY_OF_MONTH)) {
                // Half-width, since the line runs from x - w to x + w; single digits get the
                // shorter line.
                float underlineWidth = day <=9 ? mDateGridUnderlineWidthShort : mDateGridUnderlineWidthLong;
                mCanvas.drawLine(mRenderSurfaceCenter.x + xOffset - underlineWidth,
                        mRenderSurfaceCenter.y + yOffset + mDateGridUnderlineVerticalOffset,
                        mRenderSurfaceCenter.x + xOffset + underlineWidth,
                        mRenderSurfaceCenter.y + yOffset + mDateGridUnderlineVerticalOffset, mXXLUnderlinePaint);
            }
            // Days after today use the half-transparent paint.
            mCanvas.drawText(Integer.toString(day), mRenderSurfaceCenter.x + xOffset, mRenderSurfaceCenter.y + yOffset, day > now.get(Calendar.DAY_OF_MONTH) ? mXXLFuturePaint : mXXLPaint);
            xOffset += mDateGridHorizontalOffsetDelta;
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        // The canvas only shows the date, so other time ticks need no redraw.
        if (oldTime.hasDateChanged(newTime)) {
            updateOffscreenCanvas();
        }
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        // Fills the whole canvas with the text colour as a background.
        canvas.drawColor(TEXT_COLOR);
        drawText(getContext().getString(R.string.app_name_alarm), canvas);
        drawExtendedTapIcon(R.drawable.ic_app_alarm, canvas);
    }

    @Override
    public void performExtendedTapAction() {
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.deskclock");
        // The clock app may not be installed
        if (intent == null) {
            return;
        }
        // Create a new task for this activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces all other flags. Starting an activity from a context that is not an
        // Activity throws unless FLAG_ACTIVITY_NEW_TASK is set.
        getContext().startActivity(intent);
    }
}
