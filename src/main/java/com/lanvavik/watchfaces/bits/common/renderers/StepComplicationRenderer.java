/*
 * Draws a step-count complication into the offscreen canvas mCanvas. A ring background shows
 * progress as steps divided by goal, with the count and a label in the centre. The XXL size
 * instead shows remaining steps or goal-achieved text, with a celebration bitmap held for an hour.
 * applyLayoutProperties sets the screen scale and icon bounds first, since every spec dimension is
 * given for a 320-pixel surface and scaled by getScreenValue. Step data, watch mode and settings
 * callbacks then update the shared fields (mSteps, mGoal, mValue, celebration state) and redraw
 * through updateOffscreenCanvas, while onTimeChanged only updates celebration state.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.format.DateUtils;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.background.ComplicationBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.background.RingBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.wnafee.vector.compat.VectorDrawable;

/**
 * Step Complication Renderer
 *
 * Animated progress ring with quantity in centre
 * Icon at the top
 *
 */
public class StepComplicationRenderer extends ExtendedTapComplicationRenderer {

    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Reference surface size in pixels for every spec dimension below; getScreenValue scales each
     * one by displaySurfaceSize / 320.
     */
    private static final float SPEC_SIZE = 320;
    private static final int DEFAULT_GOAL = 5000;
    private static final int STEPS_SHORT_FORMAT_DENOMINATOR = 1000;
    private static final String STEPS_SHORT_FORMAT_SUFFIX = "K";
    /**
     * Counts above this switch to the short form: 123456 becomes 123 by integer division by 1000,
     * plus "K", so 123999 also shows "123K".
     */
    private static final int MAX_STEPS_LONG_FORMAT = 99999;

    private static final int TEXT_SIZE_VALUE_SMALL = 24;
    private static final int TEXT_SIZE_VALUE_LARGE = 30;
    private static final int TEXT_SIZE_LABEL_SMALL = 16;
    private static final int TEXT_SIZE_LABEL_LARGE = 18;
    private static final int TEXT_SIZE_GOAL = 24;

    // Half-transparent white
    private static final int LABEL_TEXT_COLOR_INTERACTIVE = 0x80ffffff;
    // Ambient gray
    private static final int LABEL_TEXT_COLOR_AMBIENT = 0xFF808080;
    // Low bit white
    private static final int LABEL_TEXT_COLOR_LOW_BIT = 0xFFFFFFFF;
    private static final int VALUE_TEXT_COLOR = 0xFFFFFFFF;

    private static final int ICON_SIZE = 20;
    private static final int ICON_Y_OFFSET = 36;
    private static final int ICON_Y_OFFSET_XXL = 64;

    // XL/L : 0, M : 14, S : 12, XS : 10
    private static final int[] VALUE_Y_EXTRA_OFFSET = { 0, 14, 12, 10 };
    // XL/L : +36, M : +26, S : +20, XS : +18
    private static final int[] LABEL_Y_OFFSET = { 36, 26, 20, 18 };

    // XXL
    private static final int XXL_STEP_LABEL_Y_OFFSET = -28;
    /**
     * Offsets are measured from the surface centre in spec pixels; canvas y grows downward, so the
     * negative step-label offset sits above centre and the rest sit below.
     */
    private static final int XXL_STEP_VALUE_Y_OFFSET = 8;
    private static final int XXL_GOAL_LABEL_Y_OFFSET = 42;
    private static final int XXL_GOAL_VALUE_Y_OFFSET = 74;
    /**
     * The top of the celebration bitmap is drawn this far below centre, in place of the goal label
     * and value.
     */
    private static final int CELEBRATION_ICON_VERTICAL_OFFSET = 29;

    /**
     * Defaults to the spec size so getScreenValue returns spec values unchanged until
     * applyLayoutProperties supplies the real surface size.
     */
    private float mScreenSize = SPEC_SIZE;

    private VectorDrawable mStepsDrawable;

    private Paint mValuePaint = new Paint();
    private Paint mLabelPaint = new Paint();
    private Paint mGoalPaint = new Paint();

    private int mIconYOffset = 0;

    /**
     * Formatted count shown in the centre; only applyDataMap replaces it, so it reads "0" until
     * step data arrives.
     */
    private String mValue = "0";

    private int mSteps = 0;
    /**
     * Float so mSteps / mGoal is floating-point division: 2500 steps over 5000 gives 0.5 rather
     * than the 0 that integer division would give.
     */
    private float mGoal = DEFAULT_GOAL;

    private boolean mHasCelebrated = false;
    /**
     * Zero means no celebration is running; otherwise it is the wall-clock millisecond at which
     * onTimeChanged ends it.
     */
    private long mCelebrationEndTime = 0;
    private Bitmap mCelebrationIcon = null;
    private float mCelebrationIconHorizontalOffset;
    private float mCelebrationIconVerticallOffset;

    //String values
    private String mLabel;
    private String mLabelXXLRemaining;
    private String mLabelXXLAchieved;
    private String mLabelXXLGoal;

    private String mSettingsDataKey;

    /**
     * Progress starts at 0 and the goal at the default until onSettingsChanged reads the stored
     * goal. The settings key and icon come from the platform resource context, and the labels come
     * from getContext().
     */
    public StepComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform rendererPlatform) {
        super(settingsModel, rendererPlatform);

        setInitialProgress(0);

        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(VALUE_TEXT_COLOR);
        mValuePaint.setAntiAlias(true);

        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setColor(LABEL_TEXT_COLOR_INTERACTIVE);
        mLabelPaint.setAntiAlias(true);

        mGoalPaint.setTextAlign(Paint.Align.CENTER);
        mGoalPaint.setColor(VALUE_TEXT_COLOR);
        mGoalPaint.setAntiAlias(true);

        Context context = getContext();

        mLabel = context.getString(R.string.steps_complication_label_steps);

        mLabelXXLRemaining = context.getString(R.string.steps_complication_xxl_label_remaining);
        mLabelXXLAchieved = context.getString(R.string.steps_complication_xxl_label_goal_achieved);
        mLabelXXLGoal = context.getString(R.string.steps_complication_xxl_label_goal);

        mSettingsDataKey = rendererPlatform.getResourceContext(this).getString(R.string.steps_complication_settings_data_key_goal);

        mStepsDrawable = VectorDrawable.getDrawable(rendererPlatform.getResourceContext(this), R.drawable.vector_steps_48);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.STEP_DATA;
    }

    @Override
    protected ComplicationBackgroundRenderer createBackgroundRenderer(BitsStyle style) {
        RingBackgroundRenderer ringRenderer = new RingBackgroundRenderer(style);
        ringRenderer.setSupportsProgress(true);
        return ringRenderer;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        // Must be set before onSettingsChanged, which can redraw, and before the icon bounds
        // below, because both depend on getScreenValue.
        mScreenSize = displaySurfaceSize;
        onSettingsChanged(getSettingsModel());

        // Calculate icon size based on screen size
        int iconSizeScaled = getScreenValue(ICON_SIZE);
        // drawIcon centres the icon from these bounds, so they must be set before the redraw that
        // follows.
        mStepsDrawable.setBounds(0, 0, iconSizeScaled, iconSizeScaled);

        updateOffscreenCanvas();
    }

    /**
     * Clears the whole canvas with CLEAR mode so earlier text does not pile up under new text,
     * then draws either the XXL layout or the centred value and label.
     */
    private void updateOffscreenCanvas() {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if(mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawXXLLayout();

        } else {
            float valueYOffset = 0f;
            float labelYOffset = 0f;

            // Draw icon (large layouts only) and set text styles per layout size
            switch (mComplicationLayoutSize) {
                case XL:
                case L:
                    // Only XL and L draw the icon among the non-XXL sizes; M, S and XS show text
                    // only.
                    mIconYOffset = getScreenValue(ICON_Y_OFFSET);
                    drawIcon(mCanvas);
                    mValuePaint.setTypeface(REGULAR);
                    mValuePaint.setTextSize(getScreenValue(TEXT_SIZE_VALUE_LARGE));
                    valueYOffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[0]);
                    mLabelPaint.setTypeface(REGULAR);
                    labelYOffset = getScreenValue(LABEL_Y_OFFSET[0]);
                    break;
                case M:
                    mValuePaint.setTypeface(REGULAR);
                    mValuePaint.setTextSize(getScreenValue(TEXT_SIZE_VALUE_LARGE));
                    valueYOffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[1]);
                    mLabelPaint.setTypeface(REGULAR);
                    labelYOffset = getScreenValue(LABEL_Y_OFFSET[1]);
                    break;
                case S:
                    mValuePaint.setTypeface(MEDIUM);
                    mValuePaint.setTextSize(getScreenValue(TEXT_SIZE_VALUE_SMALL));
                    valueYOffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[2]);
                    mLabelPaint.setTypeface(MEDIUM);
                    labelYOffset = getScreenValue(LABEL_Y_OFFSET[2]);
                    break;
                case XS:
                    mValuePaint.setTypeface(MEDIUM);
                    mValuePaint.setTextSize(getScreenValue(TEXT_SIZE_VALUE_SMALL));
                    valueYOffset = getScreenValue(VALUE_Y_EXTRA_OFFSET[3]);
                    mLabelPaint.setTypeface(MEDIUM);
                    labelYOffset = getScreenValue(LABEL_Y_OFFSET[3]);
                    break;
            }

            // The label size is the same for every non-XXL size, so it is set once after the
            // switch.
            mLabelPaint.setTextSize(getScreenValue(TEXT_SIZE_LABEL_SMALL));

            // Ascent is negative and descent positive, so half their sum lowers the baseline to
            // centre the glyphs. With ascent -28 and descent 7 this adds -10.5, and a zero offset
            // puts the baseline at centre.y + 10.5.
            valueYOffset += (mValuePaint.descent() + mValuePaint.ascent()) / 2f;

            // Draw value
            mCanvas.drawText(mValue, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y - valueYOffset, mValuePaint);
            // Draw label
            mCanvas.drawText(mLabel, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + labelYOffset, mLabelPaint);
        }
    }

    private void drawXXLLayout() {

        mIconYOffset = getScreenValue(ICON_Y_OFFSET_XXL);
        drawIcon(mCanvas);

        mValuePaint.setTypeface(REGULAR);
        mValuePaint.setTextSize(getScreenValue(TEXT_SIZE_VALUE_LARGE));

        mLabelPaint.setTypeface(REGULAR);
        mLabelPaint.setTextSize(getScreenValue(TEXT_SIZE_LABEL_LARGE));

        mGoalPaint.setTypeface(REGULAR);
        mGoalPaint.setTextSize(getScreenValue(TEXT_SIZE_GOAL));

        // Step label and value
        float stepLabelYOffset = getScreenValue(XXL_STEP_LABEL_Y_OFFSET);
        float stepValueYOffset = getScreenValue(XXL_STEP_VALUE_Y_OFFSET);
        String stepLabel;
        String stepValue;

        // Goal label and value
        float goalLabelYOffset = getScreenValue(XXL_GOAL_LABEL_Y_OFFSET);
        float goalValueYOffset = getScreenValue(XXL_GOAL_VALUE_Y_OFFSET);

        // Remaining steps are truncated to int: a goal of 5000 and 3200 steps show "1800".
        if(mSteps < mGoal) {
            // Show remaining steps
            stepLabel = mLabelXXLRemaining;
            stepValue = Integer.toString((int)(mGoal - mSteps));

        } else {
            // Goal achieved
            stepLabel = mLabelXXLAchieved;
            // Once the goal is reached, the actual count is shown, which may be the "K" short
            // form.
            stepValue = mValue;

            // Until the celebration has run its hour, the label gets "!". The first draw after
            // reaching the goal sets a one-hour end time and decodes the bitmap once; later draws
            // skip that because the end time is already set.
            if(!mHasCelebrated) {
                // Goal not yet celebrated, celebrate!
                stepLabel += "!";

                if(mCelebrationEndTime < 1) {
                    // Initialize the end time and load bitmap
                    mCelebrationEndTime = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
                    mCelebrationIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.steps_xxl_celebrate_icon_45px);
                    // Half the decoded bitmap width, not a screen-scaled value, so the bitmap is
                    // centred horizontally on the surface centre.
                    mCelebrationIconHorizontalOffset = mCelebrationIcon.getWidth() / 2;
                    mCelebrationIconVerticallOffset = getScreenValue(CELEBRATION_ICON_VERTICAL_OFFSET);
                }
            }
        }

        // Draw step label/value
        mCanvas.drawText(stepLabel, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + stepLabelYOffset, mLabelPaint);
        mCanvas.drawText(stepValue, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + stepValueYOffset, mValuePaint);

        // The bitmap replaces the goal text only while a celebration is running and the steps are
        // still at or above the goal.
        if(mCelebrationEndTime > 0 && mCelebrationIcon != null && mSteps >= mGoal) {
            // Draw celebration bitmap
            mCanvas.drawBitmap(mCelebrationIcon
                    , mRenderSurfaceCenter.x - mCelebrationIconHorizontalOffset, mRenderSurfaceCenter.y + mCelebrationIconVerticallOffset, null);
        } else {
            // Draw goal label/value
            mCanvas.drawText(mLabelXXLGoal, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + goalLabelYOffset, mLabelPaint);
            mCanvas.drawText(Integer.toString((int)mGoal), mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + goalValueYOffset, mGoalPaint);
        }
    }

    /**
     * Scales and truncates toward zero: spec 36 on a 400-pixel surface gives 36 / 320 * 400 = 45,
     * and -28 gives -35.
     */
    private int getScreenValue(int specValue) {
        float scale = specValue / SPEC_SIZE;
        return (int)(scale * mScreenSize);
    }

    private void drawIcon(Canvas canvas) {
        if (mStepsDrawable != null) {
            float iconLeft = mRenderSurfaceCenter.x - mStepsDrawable.getBounds().width() * 0.5f;
            // Centres the icon horizontally and puts its centre mIconYOffset above the surface
            // centre.
            float iconTop = mRenderSurfaceCenter.y - mIconYOffset - mStepsDrawable.getBounds().height() * 0.5f;
            // save and restore keep the translation from shifting the text later drawn on the same
            // canvas.
            canvas.save();
            canvas.translate(iconLeft, iconTop);
            mStepsDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onBitsDataChanged(BitsDataUri uri, DataMap dataMap) {
        super.onBitsDataChanged(uri, dataMap);
        // Other data paths reach only the superclass.
        if (uri.equals(BitsDataUri.STEP_DATA)) {
            applyDataMap(dataMap);
        }
    }

    private void applyDataMap(DataMap dataMap) {
        // Data without a step count leaves the count, text and progress unchanged.
        if (dataMap.containsKey(BitsDataKey.STEP_COUNT.toString())) {
            int origSteps = mSteps;

            mSteps = dataMap.getInt(BitsDataKey.STEP_COUNT.toString(), 0);

            if(mSteps > MAX_STEPS_LONG_FORMAT) {
                mValue = mSteps / STEPS_SHORT_FORMAT_DENOMINATOR + STEPS_SHORT_FORMAT_SUFFIX;
            } else {
                // Uses the default locale's digits.
                mValue = String.format("%d", mSteps);
            }

            // The flag is true when the previous count was zero, as on the first data after
            // construction; goal changes always pass true.
            setProgress(mSteps / mGoal, origSteps == 0);

            updateOffscreenCanvas();
        }
    }

    @Override
    public void onWatchModeChanged(WatchMode newMode) {
        super.onWatchModeChanged(newMode);
        // Colours are set before the redraw so the label picks up the new mode; value and goal
        // text stay white in every mode.
        updateColors(newMode);
        updateOffscreenCanvas();
    }

    private void updateColors(WatchMode watchMode) {
        if (watchMode == WatchMode.INTERACTIVE) {
            mLabelPaint.setColor(LABEL_TEXT_COLOR_INTERACTIVE);
        } else if (watchMode == WatchMode.AMBIENT) {
            mLabelPaint.setColor(LABEL_TEXT_COLOR_AMBIENT);
        } else {
            mLabelPaint.setColor(LABEL_TEXT_COLOR_LOW_BIT);
        }
    }

    /**
     * Listen for goal changes, update the progress ring and reset the celebration
     * @param newSettingsModel the new settings model
     */
    @Override
    public void onSettingsChanged(BitsComplicationSettingsModel newSettingsModel) {
        super.onSettingsChanged(newSettingsModel);

        // The goal is stored as a string; a missing key falls back to 5000, and Float.parseFloat
        // throws NumberFormatException on non-numeric text.
        String goalSetting = newSettingsModel.getSettings().getString(mSettingsDataKey);

        float newGoal;
        if(goalSetting == null) {
            newGoal = DEFAULT_GOAL;
        } else {
            newGoal = Float.parseFloat(goalSetting);
        }

        // Exact float comparison, so a stored "5000" matches the default and causes no reset or
        // redraw.
        if(newGoal != mGoal) {
            // Update ring arc
            mGoal = newGoal;
            setProgress(mSteps / mGoal, true);
            // reset celebration
            endCelebration(false);
            updateOffscreenCanvas();
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        // Handle goal celebration
        if(newTime.hasDateChanged(oldTime)) {
            // Reset celebration
            endCelebration(false);
        } else if(mCelebrationEndTime > 0 && newTime.hasMinuteChanged(oldTime) && newTime.toMillis(false) > mCelebrationEndTime) {
            // End celebration
            endCelebration(true);
        }
    }

    /**
     * Recycles the bitmap and nulls it, so drawXXLLayout decodes a fresh one the next time a
     * celebration starts.
     */
    private void endCelebration(boolean hasCelebrated) {
        mCelebrationEndTime = 0;
        mHasCelebrated = hasCelebrated;
        if(mCelebrationIcon != null) {
            mCelebrationIcon.recycle();
            mCelebrationIcon = null;
        }
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        // Fills the canvas with the call-to-action background, then uses the superclass helpers to
        // draw the fitness app name and icon.
        canvas.drawColor(COLOR_BACKGROUND_OPEN_ON_DEVICE);
        drawText(getContext().getString(R.string.app_name_fit), canvas);
        drawExtendedTapIcon(R.drawable.ic_app_fit, canvas);
    }

    @Override
    public void performExtendedTapAction() {
        // The launch intent is null when the package is not installed, and the tap then does
        // nothing; FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not
        // an activity.
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
