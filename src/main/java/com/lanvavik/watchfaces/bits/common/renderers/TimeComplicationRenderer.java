/*
 * Renders a time complication either as an analog dial (sixty ticks, hour and minute hands, a hub)
 * or as digital text, on a ring background whose progress shows the fraction of the current minute
 * outside the FULL layout. applyLayoutProperties scales per-size design values from a 320-pixel
 * surface to the real one and allocates an off-screen bitmap. onTimeChanged stores the time,
 * rebuilds the current and next-second strings, and marks that bitmap stale. draw repaints the
 * bitmap only when it is stale or the layout animates, then copies it onto the shared canvas. In
 * the FULL, interactive, analog case it also fades in the upcoming second tick directly on that
 * canvas before calling the superclass. A long tap launches a timer activity.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.background.ComplicationBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.background.RingBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Complication renderer for analog and digital time
 */
public class TimeComplicationRenderer extends ExtendedTapComplicationRenderer{

    /**
     * Layout tables indexed by ComplicationLayoutSize ordinal, seven entries each, in units of a
     * 320-pixel design surface that getScreenValue scales; this one is the inset of the tick ring
     * from the complication edge.
     */
    private static final int MARGIN[] = new int[]{8, 7, 9, 9, 11, 13, 12};
    /**
     * Short tick length in design units, the same for every size.
     */
    private static final int TICK_LENGHT_SHORT = 15;
    private static final int TICK_LENGHT_LONG[] = new int[]{10, 12, 14, 16, 18, 22, 30};
    private static final int STROKE_WIDTH = 2;
    /**
     * Stroke width of the white hand outline; the black inner stroke is this scaled width minus
     * twice STROKE_WIDTH in unscaled pixels.
     */
    private static final int HAND_WIDTH_OUTER[] = new int[]{8, 8, 8, 10, 10, 12, 18};
    private static final int HOUR_HAND_LENGTH[] = new int[]{28, 28, 32, 36, 36, 55, 84};
    private static final int MINUTE_HAND_LENGTH[] = new int[]{38, 42, 48, 56, 56, 83, 126};
    private static final int CENTER_RADIUS_OUTER[] = new int[]{8, 8, 8, 10, 10, 12, 18};
    private static final int DIGITAL_TEXT_SIZES[] = new int[]{24, 24, 30, 30, 30, 34, 42};
    private static final int DIGITAL_TEXT_Y_OFFSETS[] = new int[]{10, 10, 10, 10, 11, 14, 15};
    /**
     * Two-entry tables used only for XXL and larger: index 0 for XXL itself, index 1 for any
     * larger size. This one lifts the colon above the digits' baseline.
     */
    private static final int DIGITAL_TEXT_Y_OFFSET_COLON[] = new int[]{3, 4};
    private static final int DIGITAL_TEXT_X_OFFSET_DIGIT[] = new int[]{22, 24};
    private static final int DIGITAL_TEXT_X_OFFSET_COLON[] = new int[]{16, 18};
    /**
     * Negative starting x, relative to the centre, for the first character of the per-character
     * digital layout; the 5-digit value is used when the string begins with the padding space.
     */
    private static final int DIGITAL_TEXT_X_OFFSET_5_DIGITS[] = new int[]{-76, -85};
    private static final int DIGITAL_TEXT_X_OFFSET_6_DIGITS[] = new int[]{-65, -73};
    private static final int DIGITAL_COLOR = Color.WHITE;
    private static final int DIGITAL_TEXT_Y_OFFSET_DIGIT_IN[] = new int[]{26, 30};
    private static final int DIGITAL_TEXT_Y_OFFSET_DIGIT_OUT[] = new int[]{8, 10};
    /**
     * Millisecond thresholds within each second: digits roll from 800 ms, and the colon is fully
     * opaque only strictly between 200 and 600 ms.
     */
    private static final int DIGITAL_ANIMATION_DIGIT_START_THRESHOLD = 800;
    private static final int DIGITAL_ANIMATION_COLON_START_THRESHOLD = 600;
    private static final int DIGITAL_ANIMATION_COLON_END_THRESHOLD = 200;

    private static final int LONG_TICK_INTERVAL = 5;
    private static final int TICK_COLOR = Color.WHITE;
    private static final int TICK_RESET_COLOR = Color.BLACK;
    private static final int TICK_ALPHA_DARK = 128;
    private static final int TICK_ALPHA_LIGHT = 255;
    /**
     * Fraction of a second over which the upcoming tick fades from dark to light alpha.
     */
    private static final float TICK_FADE_IN_DURATION = 0.25f;
    private static final int FULL_ALPHA = 255;
    private static final int HALF_ALPHA = 127;
    private static final int HAND_COLOR_OUTER = Color.WHITE;
    private static final int HAND_COLOR_INNER = Color.BLACK;
    private static final float MILLIS_IN_A_SECOND = 1000f;
    private static final float MILLIS_IN_A_MINUTE = 60000f;
    /**
     * Design surface width that all the size tables are expressed against.
     */
    private static final float SPEC_SIZE = 320f;
    /**
     * Prefixed to 7-character 12-hour strings such as 9:05:07, so every time string is 8
     * characters and lines up with the next-second string.
     */
    private static final String PADDING_STRING = " ";

    //Members
    private int mMargin;
    private int mTickLengthLong;
    /**
     * Starts at SPEC_SIZE so getScreenValue returns its input unchanged until a layout is applied.
     */
    private float mScreenSize = SPEC_SIZE;
    //Whole time
    private Bitmap mBackgroundBitmap;
    /**
     * Off-screen canvas holding the static part of the face; also the lock that guards bitmap
     * replacement and redraws.
     */
    private final Canvas mBackgroundCanvas = new Canvas();
    /**
     * Tick and hand endpoints are computed once per layout at angle 0; drawing rotates the canvas
     * instead of recomputing them.
     */
    private PointF mTickStartPoint = new PointF();
    private PointF mTickEndPointShort = new PointF();
    private PointF mTickEndPointLong = new PointF();
    private Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //Seconds
    private Paint mTickResetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //Analog
    private int mHourHandLength;
    private int mMinuteHandLength;
    private PointF mHourHandOuterStartPoint = new PointF();
    private PointF mMinuteHandOuterStartPoint = new PointF();
    private PointF mHourHandInnerStartPoint = new PointF();
    private PointF mMinuteHandInnerStartPoint = new PointF();
    private Paint mHandPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mHandPaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCenterRadiusOuter;
    private int mCenterRadiusInner;
    //Internal
    private boolean mIsBackgroundValid = false;
    /**
     * Latest time from onTimeChanged; null until the first call, which draw and
     * animateCurrentSecond check for.
     */
    private WatchFaceTime mTime = null;
    /**
     * Chooses analog or digital output; set from the settings model.
     */
    private boolean mAnalog = true;
    //Digital
    private Paint mDigitalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half of the digital text size; rolling digits scale between this and the full size.
     */
    private float mDigitalPaintHalfFontSize = 0f;
    /**
     * Copies of mDigitalPaint whose alpha and size change every frame, for the incoming digit, the
     * outgoing digit and the colon.
     */
    private Paint mDigitInPaint = new Paint();
    private Paint mDigitOutPaint = new Paint();
    private Paint mColonPaint = new Paint();
    /**
     * The h pattern yields a 1- or 2-digit hour, so 12-hour strings are 7 or 8 characters long; HH
     * always yields 8.
     */
    private SimpleDateFormat mTimeFormat12 = new SimpleDateFormat("h:mm:ss");
    private SimpleDateFormat mTimeFormat24 = new SimpleDateFormat("HH:mm:ss");
    private Date mDate = new Date();
    private String mTimeString = "";
    /**
     * Time string for one second later, compared character by character with mTimeString to find
     * the digits that roll.
     */
    private String mNextTimeString;
    private boolean mIs24HourFormat;
    /**
     * Reused Calendar holding the next-second instant.
     */
    private Calendar mNextTime = Calendar.getInstance();
    private float mDigitalYOffset = 0;
    private float mDigitalXOffset = 0;
    /**
     * Vertical travel of incoming and outgoing digits, scaled for XXL and larger and left at 0
     * otherwise.
     */
    private float mDigitalDigitInAnimationOffset = 0;
    private float mDigitalDigitOutAnimationOffset = 0;
    /**
     * Per-frame y positions of incoming and outgoing digits relative to the centre, written in the
     * roll phase and read when drawing changed characters.
     */
    private float mOffsetDigitIn = 0;
    private float mOffsetDigitOut = 0;
    private float mColonYOffset = 0;
    /**
     * Per-character horizontal advances for digits and for colon neighbours, set only for XXL and
     * larger.
     */
    private float mDigitalTextXOffsetDigit = 0;
    private float mDigitalTextXOffsetColon = 0;
    private float mDigitalTextXOffset5Digits = 0;
    private float mDigitalTextXOffset6Digits = 0;
    /**
     * True for XXL and larger layouts; it forces the background bitmap to be redrawn on every draw
     * so the colon and digit animations advance.
     */
    private boolean mAnimating = false;

    /**
     * Progress starts at 0 before any time arrives; paints get their fixed colours and strokes
     * here, and sizes are filled in later by applyLayoutProperties.
     */
    public TimeComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform platform) {
        super(settingsModel, platform);

        setInitialProgress(0f);

        setUpPaints();
    }

    private void setUpPaints() {
        //Ticks
        mTickPaint.setColor(TICK_COLOR);
        mTickPaint.setStrokeWidth(STROKE_WIDTH);
        mTickResetPaint.setColor(TICK_RESET_COLOR);
        // The reset paint is twice as wide as a tick, so it fully covers the tick's position
        // before the fade-in draws over it.
        mTickResetPaint.setStrokeWidth(STROKE_WIDTH * 2);
        //Hands
        mHandPaintOuter.setColor(HAND_COLOR_OUTER);
        mHandPaintInner.setColor(HAND_COLOR_INNER);
        //Digital
        mDigitalPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalPaint.setColor(DIGITAL_COLOR);
    }

    /**
     * Ring background with progress enabled, which receives the minute fraction set in
     * onTimeChanged.
     */
    @Override
    protected ComplicationBackgroundRenderer createBackgroundRenderer(BitsStyle style) {
        RingBackgroundRenderer ringRenderer = new RingBackgroundRenderer(style);
        ringRenderer.setSupportsProgress(true);
        return ringRenderer;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize layoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, layoutSize);

        // Must be set before any getScreenValue call below, since every scaled value depends on
        // it.
        mScreenSize = displaySurfaceSize;
        synchronized (mBackgroundCanvas) {
            // Drops any leftover saves so the reused canvas starts unrotated when it is bound to
            // the new bitmap.
            if (mBackgroundCanvas.getSaveCount() > 1) {
                mBackgroundCanvas.restoreToCount(1);
            }
            // The bitmap matches the shared render canvas so draw can copy it at 0,0.
            mBackgroundBitmap = Bitmap.createBitmap(mCanvas.getWidth(), mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            mBackgroundCanvas.setBitmap(mBackgroundBitmap);
        }

        // Outside the FULL layout the ring shows the seconds progress; in FULL the dial's own
        // ticks do.
        setEnableProgress(layoutSize != ComplicationLayoutSize.FULL);
        int sizeOrdinal = layoutSize.ordinal();

        mMargin = getScreenValue(MARGIN[sizeOrdinal]);
        mTickLengthLong = getScreenValue(TICK_LENGHT_LONG[sizeOrdinal]);
        mHourHandLength = getScreenValue(HOUR_HAND_LENGTH[sizeOrdinal]);
        mMinuteHandLength = getScreenValue(MINUTE_HAND_LENGTH[sizeOrdinal]);
        mCenterRadiusOuter = getScreenValue(CENTER_RADIUS_OUTER[sizeOrdinal]);
        // The inner hub and inner hand stroke subtract the unscaled STROKE_WIDTH, leaving a fixed
        // white rim; for example, an outer radius of 12 gives an inner radius of 10.
        mCenterRadiusInner = mCenterRadiusOuter - STROKE_WIDTH;
        mHandPaintOuter.setStrokeWidth(getScreenValue(HAND_WIDTH_OUTER[sizeOrdinal]));
        mHandPaintInner.setStrokeWidth(getScreenValue(HAND_WIDTH_OUTER[sizeOrdinal]) - (2 * STROKE_WIDTH));
        // Needs the margin, tick length and hand lengths assigned above, plus the superclass
        // diameter and centre.
        calculatePoints();
        mIs24HourFormat = is24HourFormat();
        // XXL and larger get a light typeface and the per-character animation; sizes from M up to
        // below XXL get the regular face; smaller sizes get the medium face.
        if(sizeOrdinal >= ComplicationLayoutSize.XXL.ordinal()) {
            mDigitalPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Index 0 for XXL and 1 for anything larger, matching the two-entry tables.
            int index = sizeOrdinal==ComplicationLayoutSize.XXL.ordinal() ? 0 : 1;
            mColonYOffset = getScreenValue(DIGITAL_TEXT_Y_OFFSET_COLON[index]);
            mDigitalTextXOffsetDigit = getScreenValue(DIGITAL_TEXT_X_OFFSET_DIGIT[index]);
            mDigitalTextXOffsetColon = getScreenValue(DIGITAL_TEXT_X_OFFSET_COLON[index]);
            mDigitalTextXOffset5Digits = getScreenValue(DIGITAL_TEXT_X_OFFSET_5_DIGITS[index]);
            mDigitalTextXOffset6Digits = getScreenValue(DIGITAL_TEXT_X_OFFSET_6_DIGITS[index]);
            mDigitalDigitInAnimationOffset = getScreenValue(DIGITAL_TEXT_Y_OFFSET_DIGIT_IN[index]);
            mDigitalDigitOutAnimationOffset = getScreenValue(DIGITAL_TEXT_Y_OFFSET_DIGIT_OUT[index]);
            mAnimating = true;
        }else if(sizeOrdinal >= ComplicationLayoutSize.M.ordinal()){
            mDigitalPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mColonYOffset = 0;
            mAnimating = false;
        }else{
            mDigitalPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mColonYOffset = 0;
            mAnimating = false;
        }
        mDigitalPaint.setTextSize(getScreenValue(DIGITAL_TEXT_SIZES[sizeOrdinal]));
        mDigitalPaintHalfFontSize = (mDigitalPaint.getTextSize()) / 2f;
        // The animation paints copy typeface and size only after both are final, so they must be
        // recopied whenever mDigitalPaint changes.
        mDigitInPaint.set(mDigitalPaint);
        mDigitOutPaint.set(mDigitalPaint);
        mColonPaint.set(mDigitalPaint);
        mDigitalYOffset = getScreenValue(DIGITAL_TEXT_Y_OFFSETS[sizeOrdinal]);
        // A layout change alters every geometry value, so the bitmap is redrawn on the next draw.
        mIsBackgroundValid = false;
        requestImmediateRedraw();
    }

    /**
     * Scales a design value to the surface and truncates: 30 on a 454-pixel surface gives
     * 30/320*454 = 42.56, so 42.
     */
    private int getScreenValue(int value){
        return (int)((value / SPEC_SIZE) * mScreenSize);
    }

    private void calculatePoints(){
        // This is the radius less the margin. Points are placed at angle 0, and
        // the drawing code rotates the canvas about the centre to position each tick or hand.
        float radius = mDiameterPixels / 2f;
        radius -= mMargin;
        GeometryUtil.updatePointOnCircle(mTickStartPoint, radius, 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mTickEndPointShort, radius - getScreenValue(TICK_LENGHT_SHORT), 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mTickEndPointLong, radius - mTickLengthLong, 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mHourHandOuterStartPoint, mHourHandLength, 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mHourHandInnerStartPoint, mHourHandLength - STROKE_WIDTH, 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mMinuteHandOuterStartPoint, mMinuteHandLength, 0, mRenderSurfaceCenter);
        GeometryUtil.updatePointOnCircle(mMinuteHandInnerStartPoint, mMinuteHandLength - STROKE_WIDTH, 0, mRenderSurfaceCenter);
    }

    /**
     * Update the background canvas with the appropriate drawing
     *
     * @param time The current time.
     */
    private void updateBackgroundCanvas(WatchFaceTime time) {
        // Clears to transparent first because the bitmap is reused; otherwise the previous hands
        // would remain. The lock keeps draw from copying a half-painted bitmap.
        synchronized (mBackgroundCanvas) {
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mAnalog) {
                // Order matters: ticks first, then hands, then the hub drawn over the hands' inner
                // ends.
                drawBackground(time.second);
                drawHourHand(time);
                drawMinuteHand(time);
                drawCenter();
            } else {
                drawDigitalTime(time);
            }
        }
    }

    /**
     * Draw the background
     */
    private void drawBackground(int currentSecond) {
        // Each tick is rotated about the centre by its minute angle; save and restore undo that
        // rotation before the next tick.
        for (int tick = 0; tick < 60; tick++) {
            mBackgroundCanvas.save();
            mBackgroundCanvas.rotate(TimeUtil.getMinuteDegrees(tick), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y);
            // Every fifth tick is long and always drawn at full alpha.
            if (tick % LONG_TICK_INTERVAL == 0) {
                mTickPaint.setAlpha(TICK_ALPHA_LIGHT);
                mBackgroundCanvas.drawLine(mTickStartPoint.x, mTickStartPoint.y, mTickEndPointLong.x, mTickEndPointLong.y, mTickPaint);
            } else {
                // Short ticks appear only above XXL in interactive mode. Passed seconds (tick <=
                // current second) are light and later ones dark. The tick for the next second is
                // left out because animateCurrentSecond draws it live: at second 12, ticks 1 to 12
                // are light, 13 is skipped, and 14 onward are dark.
                if(mComplicationLayoutSize.ordinal() > ComplicationLayoutSize.XXL.ordinal()
                        && getCurrentWatchMode() == WatchMode.INTERACTIVE && tick != currentSecond + 1) {
                    mTickPaint.setAlpha(tick <= currentSecond ? TICK_ALPHA_LIGHT : TICK_ALPHA_DARK);
                    mBackgroundCanvas.drawLine(mTickStartPoint.x, mTickStartPoint.y, mTickEndPointShort.x, mTickEndPointShort.y, mTickPaint);
                }
            }
            mBackgroundCanvas.restore();
        }
    }

    /**
     * Draw the hour hand
     */
    private void drawHourHand(WatchFaceTime time) {
        // The white outer line and the narrower black inner line follow the same path, giving an
        // outlined hand; the inner end is pulled in by STROKE_WIDTH so a white rim shows at the
        // tip.
        mBackgroundCanvas.save();
        mBackgroundCanvas.rotate(TimeUtil.getHourDegrees(time), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y);
        mBackgroundCanvas.drawLine(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mHourHandOuterStartPoint.x, mHourHandOuterStartPoint.y, mHandPaintOuter);
        mBackgroundCanvas.drawLine(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mHourHandInnerStartPoint.x, mHourHandInnerStartPoint.y, mHandPaintInner);
        mBackgroundCanvas.restore();
    }

    /**
     * Draw the minute hand
     */
    private void drawMinuteHand(WatchFaceTime time) {
        // Same outline technique as the hour hand, rotated by the minute angle instead.
        mBackgroundCanvas.save();
        mBackgroundCanvas.rotate(TimeUtil.getMinuteDegrees(time), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y);
        mBackgroundCanvas.drawLine(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mMinuteHandOuterStartPoint.x, mMinuteHandOuterStartPoint.y, mHandPaintOuter);
        mBackgroundCanvas.drawLine(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mMinuteHandInnerStartPoint.x, mMinuteHandInnerStartPoint.y, mHandPaintInner);
        mBackgroundCanvas.restore();
    }

    /**
     * Draw the center of the hands
     */
    private void drawCenter() {
        // Paint's default FILL style gives a white disc with a black disc inset by STROKE_WIDTH on
        // top of it.
        mBackgroundCanvas.drawCircle(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mCenterRadiusOuter, mHandPaintOuter);
        mBackgroundCanvas.drawCircle(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y, mCenterRadiusInner, mHandPaintInner);
    }

    /**
     * Draw the digital time
     * @param time The current time.
     */
    private void drawDigitalTime(WatchFaceTime time){
        // Animated layout only for sizes above XL in interactive mode. It reads mTime, which is
        // the same object passed in as time when called from draw.
        if(mComplicationLayoutSize.ordinal() > ComplicationLayoutSize.XL.ordinal()
                && getCurrentWatchMode() == WatchMode.INTERACTIVE){
            // The colon is fully opaque between 200 and 600 ms; outside that, alpha is 127 plus a
            // folded linear ramp. At 600 ms percent is 0, folded 1, alpha 254; at 900 ms 0.5,
            // folded 0, alpha 127; at 999 ms 0.665, folded 0.33, alpha 168; at 0 ms 0.67, folded
            // 0.34, alpha 170; at 200 ms 1.0, folded 1, alpha 254.
            if(mTime.millis < DIGITAL_ANIMATION_COLON_START_THRESHOLD && mTime.millis > DIGITAL_ANIMATION_COLON_END_THRESHOLD){
                mColonPaint.setAlpha(FULL_ALPHA);
            }else{
                float percent;
                if(mTime.millis >= DIGITAL_ANIMATION_COLON_START_THRESHOLD){
                    percent = (time.millis - DIGITAL_ANIMATION_COLON_START_THRESHOLD)/(float)DIGITAL_ANIMATION_COLON_START_THRESHOLD;
                }else{
                    percent = 0.67f + 0.33f * time.millis / (float)DIGITAL_ANIMATION_COLON_END_THRESHOLD;
                }
                percent = 1f - (2f*percent);
                if(percent < 0){
                    percent *= -1;
                }
                mColonPaint.setAlpha(HALF_ALPHA + (int)(percent*HALF_ALPHA));
            }
            // Roll phase over the last 200 ms, with percent running from 0 to just under 1. The
            // incoming alpha reaches full by 900 ms; the outgoing alpha stays full until 900 ms,
            // then fades to 0. Sizes swap between half and full along the eased curve, the
            // incoming digit drops into place from above, and the outgoing one sinks. At 900 ms
            // percent and ease are both 0.5, so both digits are opaque at three quarters of full
            // size.
            if(mTime.millis >= DIGITAL_ANIMATION_DIGIT_START_THRESHOLD){
                float percent = (time.millis - DIGITAL_ANIMATION_DIGIT_START_THRESHOLD)/(MILLIS_IN_A_SECOND-DIGITAL_ANIMATION_DIGIT_START_THRESHOLD);
                float easePercent = easeInOut(percent);
                mDigitInPaint.setAlpha((int)((percent*2f>1f?1f:percent*2f)*FULL_ALPHA));
                mDigitInPaint.setTextSize(mDigitalPaintHalfFontSize + (mDigitalPaintHalfFontSize*easePercent));
                mOffsetDigitIn = mDigitalYOffset - (mDigitalDigitInAnimationOffset*(1f-easePercent));
                mDigitOutPaint.setAlpha((int)(((2f-(percent*2f<1f?1f:percent*2f))*FULL_ALPHA)));
                mDigitOutPaint.setTextSize(mDigitalPaintHalfFontSize + (mDigitalPaintHalfFontSize*(1f-easePercent)));
                mOffsetDigitOut = mDigitalYOffset + (mDigitalDigitOutAnimationOffset*easePercent);
            }
            // The start x depends on whether the padded string holds five digits; positions then
            // accumulate per character.
            mDigitalXOffset = mTimeString.startsWith(PADDING_STRING) ? mDigitalTextXOffset5Digits : mDigitalTextXOffset6Digits;
            for(int i = 0; i < mTimeString.length(); i++){
                // A changed character draws both the next-second and the current glyph at the same
                // x. This relies on mNextTimeString being as long as mTimeString, which the
                // padding in updateTimeText provides.
                if(mTime.millis > DIGITAL_ANIMATION_DIGIT_START_THRESHOLD && mTimeString.charAt(i)!=(mNextTimeString.charAt(i))){
                    mBackgroundCanvas.drawText(Character.toString(mNextTimeString.charAt(i)), mRenderSurfaceCenter.x + mDigitalXOffset, mRenderSurfaceCenter.y + mOffsetDigitIn, mDigitInPaint);
                    mBackgroundCanvas.drawText(Character.toString(mTimeString.charAt(i)), mRenderSurfaceCenter.x + mDigitalXOffset, mRenderSurfaceCenter.y + mOffsetDigitOut, mDigitOutPaint);
                }else if(':' == mTimeString.charAt(i)) {
                    // Colons use the pulsing colon paint, raised by mColonYOffset.
                    mBackgroundCanvas.drawText(Character.toString(mTimeString.charAt(i)), mRenderSurfaceCenter.x + mDigitalXOffset, mRenderSurfaceCenter.y + mDigitalYOffset - mColonYOffset, mColonPaint);
                }else{
                    mBackgroundCanvas.drawText(Character.toString(mTimeString.charAt(i)), mRenderSurfaceCenter.x + mDigitalXOffset, mRenderSurfaceCenter.y + mDigitalYOffset, mDigitalPaint);
                }
                // Colon spacing applies after a colon and before one; the i < length-2 bound keeps
                // charAt(i+1) in range. For 12:05:07 the advances are digit, colon, colon, digit,
                // colon, colon, digit, digit.
                mDigitalXOffset += (i<mTimeString.length()-2 && ':' == mTimeString.charAt(i+1)) || ':' == mTimeString.charAt(i) ? mDigitalTextXOffsetColon : mDigitalTextXOffsetDigit;
            }
        }else{
            if(!"".equals(mTimeString)) {
                // Skips a leading padding space and drops the trailing :ss, so 9:05:07 draws as
                // 9:05 and 21:05:07 as 21:05; the empty check covers the time before the first
                // update.
                mBackgroundCanvas.drawText(mTimeString.substring(mTimeString.startsWith(PADDING_STRING) ? 1 : 0, mTimeString.length() - 3), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mDigitalYOffset, mDigitalPaint);
            }
        }
    }

    /**
     * Quintic ease-in-out over the range [0, 1].
     */
    private float easeInOut(float t){
        // Doubles t into [0, 2]: the first half is 0.5*s^5 and the second half mirrors it. Inputs
        // 0.25, 0.5, 0.75 and 1 give 0.015625, 0.5, 0.984375 and 1.
        float scaled = t / 0.5f;
        float result;
        if (scaled < 1f) {
            result = 0.5f * scaled * scaled * scaled * scaled * scaled;
        } else {
            float shifted = scaled - 2f;
            result = (shifted * shifted * shifted * shifted * shifted + 2f) * 0.5f;
        }
        return result;
    }

    /**
     * Drawing is driven by onTimeChanged rather than by a data feed.
     */
    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.NO_DATA;
    }

    /**
     * Keeps the latest time for draw on every call; text and bitmap are rebuilt only when the
     * second, minute or hour changes.
     */
    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        mTime = newTime;
        // The new zone must reach both formatters before the formatting below, so the strings show
        // local time in that zone.
        if (newTime.hasTimeZoneChanged(oldTime)) {
            TimeZone timeZone = TimeZone.getTimeZone(newTime.timezone);
            mTimeFormat12.setTimeZone(timeZone);
            mTimeFormat24.setTimeZone(timeZone);
        }

        if (newTime.hasSecondChanged(oldTime)  || newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime)) {
            setDisplayedTime(newTime);
            updateTimeText();
            mIsBackgroundValid = false;
        }

        if(mComplicationLayoutSize != ComplicationLayoutSize.FULL) {
            // Ring progress is the fraction of the minute: second 30 at 500 ms gives 30500/60000,
            // about 0.508.
            setProgress(((newTime.second * MILLIS_IN_A_SECOND) + newTime.millis) / MILLIS_IN_A_MINUTE,false);
        }
    }

    /**
     * Colours and the short-tick rule both depend on the mode, so the paints and the bitmap are
     * refreshed.
     */
    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        updateColors();
        mIsBackgroundValid = false;
    }

    @Override
    public void setStyle(BitsStyle style) {
        super.setStyle(style);
        updateColors();
    }

    /**
     * In interactive mode, the inner hand fill and the tick eraser take the style background
     * colour for the three listed style types, and black when no style is set; other style types
     * keep their current colours. Ambient mode always uses white on black.
     */
    private void updateColors(){
        if(getCurrentWatchMode()== WatchMode.INTERACTIVE) {
            if (mBitsStyle != null) {
                if (mBitsStyle.getStyleType() == BitsStyleType.DEFAULT) {
                    int backgroundColor = mBitsStyle.getBackgroundColor();
                    mTickResetPaint.setColor(backgroundColor);
                    mHandPaintInner.setColor(backgroundColor);
                } else if (mBitsStyle.getStyleType() == BitsStyleType.OPTICAL) {
                    int backgroundColor = mBitsStyle.getBackgroundColor();
                    mTickResetPaint.setColor(backgroundColor);
                    mHandPaintInner.setColor(backgroundColor);
                }else if (mBitsStyle.getStyleType() == BitsStyleType.ABORIGINAL) {
                    int backgroundColor = mBitsStyle.getBackgroundColor();
                    mTickResetPaint.setColor(backgroundColor);
                    mHandPaintInner.setColor(backgroundColor);
                }
            }else{
                mTickResetPaint.setColor(Color.BLACK);
                mHandPaintInner.setColor(Color.BLACK);
            }
            mTickPaint.setColor(Color.WHITE);
            mHandPaintOuter.setColor(Color.WHITE);
        } else {
            mTickPaint.setColor(Color.WHITE);
            mTickResetPaint.setColor(Color.BLACK);
            mHandPaintOuter.setColor(Color.WHITE);
            mHandPaintInner.setColor(Color.BLACK);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // Redraws the bitmap when it is stale, or on every frame while animating, but never before
        // the first time arrives.
        if ((!mIsBackgroundValid || mAnimating) && mTime != null) {
            updateBackgroundCanvas(mTime);
            mIsBackgroundValid = true;
        }

        // Lock order is mCanvas then mBackgroundCanvas; other code that takes both must keep this
        // order to avoid deadlock.
        synchronized (mCanvas) {
            // Clears the shared canvas so the copied bitmap and live tick don't pile onto the
            // previous frame.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            synchronized (mBackgroundCanvas) {
                if (mBackgroundBitmap != null) {
                    mCanvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
                }
            }
            // show animated second tick in interactive mode
            if (mAnalog && mComplicationLayoutSize == ComplicationLayoutSize.FULL && getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                animateCurrentSecond(mTime);
            }
        }
        super.draw(canvas);
    }

    /**
     * Fades in the tick of the upcoming second on top of the bitmap background.
     */
    private void animateCurrentSecond(WatchFaceTime time){
        // Returns early before the first time update.
        if(time == null ){
            return;
        }

        // Skipped when the next second falls on a long tick, as second 59 giving 60 does, since
        // long ticks are already drawn at full alpha in the bitmap.
        if( (time.second+1) % LONG_TICK_INTERVAL != 0 ) {
            mCanvas.save();
            mCanvas.rotate(TimeUtil.getMinuteDegrees(time.second + 1), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y);
            // The wide reset stroke in the background colour first covers whatever lies at this
            // tick's position, then the tick is drawn over it.
            mCanvas.drawLine(mTickStartPoint.x, mTickStartPoint.y, mTickEndPointShort.x, mTickEndPointShort.y, mTickResetPaint);
            float progress;
            float fraction = time.millis / MILLIS_IN_A_SECOND;
            // Alpha eases quadratically from 128 to 255 over the first quarter second: at 125 ms
            // the fraction 0.125 becomes 0.5, progress 0.25, alpha 31 + 128 = 159. From 250 ms on
            // it stays at 255.
            if (fraction < TICK_FADE_IN_DURATION) {
                fraction *= 1f / TICK_FADE_IN_DURATION;
                progress = fraction * fraction;
            } else {
                progress = 1f;
            }
            mTickPaint.setAlpha((int) (progress * (TICK_ALPHA_LIGHT - TICK_ALPHA_DARK)) + TICK_ALPHA_DARK);
            mCanvas.drawLine(mTickStartPoint.x, mTickStartPoint.y, mTickEndPointShort.x, mTickEndPointShort.y, mTickPaint);
            mCanvas.restore();
        }
    }

    /**
     * Called when there's a change in whether we're in 12- or 24-hour format.
     *
     * @param is24HourFormat True if the device is set to 24-hour format.
     */
    @Override
    public void on24HourFormatChanged(boolean is24HourFormat) {
        // Only the digital face shows the text, so analog mode skips the rebuild.
        super.on24HourFormatChanged(is24HourFormat);
        mIs24HourFormat = is24HourFormat;

        if (!mAnalog) {
            updateTimeText();
            mIsBackgroundValid = false;
        }
    }

    /**
     * Sets the formatting date to the given time and the Calendar to one second later, for the
     * next-second string.
     */
    private void setDisplayedTime(WatchFaceTime timeStamp) {
        mDate.setTime(timeStamp.toMillis(false));
        mNextTime.setTimeInMillis(timeStamp.toMillis(false));
        mNextTime.add(Calendar.SECOND,1);
    }


    /**
     * Formats both strings with the current 12- or 24-hour choice from the dates last set by
     * setDisplayedTime. Each is padded to 8 characters: 9:05:07 gains a leading space, while
     * 21:05:07 stays as it is.
     */
    private void updateTimeText() {
        mTimeString = mIs24HourFormat ? mTimeFormat24.format(mDate) : mTimeFormat12.format(mDate);
        if (mTimeString.length() < 8) {
            mTimeString = PADDING_STRING + mTimeString;
        }
        mNextTimeString = mIs24HourFormat ? mTimeFormat24.format(mNextTime.getTime()) : mTimeFormat12.format(mNextTime.getTime());
        if (mNextTimeString.length() < 8) {
            mNextTimeString = PADDING_STRING + mNextTimeString;
        }
    }

    /**
     * Reads only the analog flag from the settings model.
     */
    public void onSettingsChanged(BitsSettingsModel settingsModel) {
        mAnalog = settingsModel.isAnalogClock();
    }

    /**
     * Same as onSettingsChanged: only the analog flag is taken from the model.
     */
    public void setSettings(BitsSettingsModel model) {
        mAnalog = model.isAnalogClock();
    }

    /**
     * Long-tap prompt: a white fill, the timer label and the timer icon.
     */
    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        drawText(getContext().getString(R.string.app_name_timer), canvas);
        drawExtendedTapIcon(R.drawable.ic_app_timer, canvas);
    }

    /**
     * Opens the clock app's set-timer activity by explicit component; FLAG_ACTIVITY_NEW_TASK is
     * required when the context is not an Activity.
     */
    @Override
    public void performExtendedTapAction() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setComponent(new ComponentName("com.google.android.deskclock", "com.google.android.deskclock.SetTimerActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }
}
