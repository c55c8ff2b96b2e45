/*
 * Renders a battery complication into an offscreen canvas: a battery icon filled to the watch's
 * charge level, with the percentage as text in some layout sizes, and side-by-side watch and phone
 * levels with labels in XXL. Layout values come from BatterySpecProperties, which picks per-size
 * entries by enum ordinal and scales them from a 320-unit spec to the display surface size.
 * applyLayoutProperties sizes the paints and drawables, then redraws. onBitsDataChanged unwraps
 * battery data into applyDataMap, which redraws only when a level changed. Watch-mode changes also
 * redraw, because the icon is drawn differently in interactive and ambient mode.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.wnafee.vector.compat.VectorDrawable;

public class BatteryComplicationRenderer extends ProgressComplicationRenderer {
    /**
     * Also used by the warning logs in the nested BatterySpecProperties class.
     */
    private static String TAG = BatteryComplicationRenderer.class.getSimpleName();

    /**
     * In interactive mode this paint covers the empty part of the icon; DST_IN keeps the pixels
     * already drawn, scaled by this paint's alpha.
     */
    private Paint mBatteryInteractiveFillPaint = new Paint();
    /**
     * SRC_ATOP draws this paint's hatched shader only where the canvas already has pixels, so the
     * ambient fill stays within what the outline drawable drew.
     */
    private Paint mBatteryAmbientFillPaint = new Paint();
    /**
     * SRC_IN paints the charge-level line only where pixels already exist, replacing them.
     */
    private Paint mBatteryAmbientFillStrokePaint = new Paint();
    private BatterySpecProperties mSpecProps = new BatterySpecProperties();
    /**
     * Watch level in percent, shown in every layout. The phone level below is drawn only in the
     * XXL layout. A value of -1 marks an unknown level in drawXxlTextAndIcon.
     */
    private int mBatteryPercentage = 0;
    private int mBatteryPhonePercentage = 0;
    private String mBatteryPercentSymbol = "%";
    private VectorDrawable mDrawableBattery;
    private VectorDrawable mDrawableBatteryUnknown;
    private VectorDrawable mDrawableBatteryOutline;
    /**
     * Set in applyLayoutProperties. The XXL layout reuses only its y and computes its own x for
     * each icon.
     */
    private PointF mBatteryIconCenterPosition = new PointF(0, 0);
    /**
     * Instance initializers run after the superclass constructor returns, so getContext() must
     * already work at that point.
     */
    private String mXxlWatchLabel = getContext().getString(R.string.battery_complication_xxl_watch_label);
    private String mXxlPhoneLabel = getContext().getString(R.string.battery_complication_xxl_phone_label);

    @Override
    public void onWatchModeChanged(WatchMode watchMode){
        super.onWatchModeChanged(watchMode);
        updateColors();
        updateOffscreenCanvas();
    }

    public BatteryComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform bitsRendererPlatform) {
        super(settingsModel, bitsRendererPlatform);

        // Under DST_IN only the source alpha matters, so the white is irrelevant: 128/255 keeps
        // about half of the icon's opacity.
        mBatteryInteractiveFillPaint.setColor(Color.argb(128,Color.red(Color.WHITE),Color.green(Color.WHITE), Color.blue(Color.WHITE)));
        mBatteryInteractiveFillPaint.setStyle(Paint.Style.FILL);
        mBatteryInteractiveFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Paints for drawing ambient battery
        mBatteryAmbientFillPaint.setColor(Color.WHITE);
        mBatteryAmbientFillPaint.setStyle(Paint.Style.FILL);
        mBatteryAmbientFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        mBatteryAmbientFillStrokePaint.setColor(Color.WHITE);
        mBatteryAmbientFillStrokePaint.setStyle(Paint.Style.STROKE);
        mBatteryAmbientFillStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Bounds for all three drawables are assigned in applyLayoutProperties, and
        // drawBatteryIcon positions everything from them.
        mDrawableBattery = VectorDrawable.getDrawable(bitsRendererPlatform.getResourceContext(this), R.drawable.vector_battery_full_48);
        mDrawableBatteryOutline = VectorDrawable.getDrawable(bitsRendererPlatform.getResourceContext(this), R.drawable.vector_battery_outline_48);
        mDrawableBatteryUnknown = VectorDrawable.getDrawable(bitsRendererPlatform.getResourceContext(this), R.drawable.vector_battery_unknown_48);
    }

    private static String getBatteryPercentageString(int batteryPercent){
        // String.format without a Locale formats the number with the default locale.
        return String.format("%d",batteryPercent);
    }

    /**
     * The intensity argument is the charge fraction; it is flipped to the empty fraction before
     * drawing. Example: 75% gives 0.25. A full or over-full charge gives a value of 0 or below,
     * which becomes 0.01. A level of -1 gives 1.01, which is clamped to 1.
     */
    private void drawBatteryIcon(Canvas canvas, float intensity, PointF centerPos, VectorDrawable drawable){

        // Don't let intensity go below 0.0f or above 1.0f
        intensity = 1.0f - intensity;
        if(intensity <= 0.0f){
            intensity = 0.01f;
        }else if(intensity > 1.0f) {
            intensity = 1.0f;
        }

        float posLeft = centerPos.x - drawable.getBounds().width() * 0.5f;
        // Uses the width for the vertical offset as well; this works because applyLayoutProperties
        // gives every drawable square bounds.
        float posTop = centerPos.y - drawable.getBounds().width() * 0.5f;

        // The translation applies only to the drawable. restore() runs before the rectangles so
        // that they use untranslated coordinates.
        canvas.save();
        if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
            canvas.translate(posLeft, posTop);
            drawable.draw(canvas);
            canvas.restore();
            // The top 10% of the height is always above the fill line, and the other 90% scales
            // with the empty fraction. Example: empty 0.25 puts the line at posTop + 0.325 ×
            // height; the rectangle above it is dimmed.
            float currentFillPosition = posTop + drawable.getBounds().height() * 0.1f + drawable.getBounds().height() * 0.9f * intensity;
            canvas.drawRect(posLeft, posTop, posLeft + drawable.getBounds().width(), currentFillPosition, mBatteryInteractiveFillPaint);
        }else{
            // Ambient mode ignores the drawable argument and draws the outline. The fill geometry
            // uses mDrawableBattery's bounds, which match the outline's.
            canvas.translate(posLeft, posTop);
            mDrawableBatteryOutline.draw(canvas);
            canvas.restore();

            float currentFillPosition = posTop + mDrawableBattery.getBounds().height() * 0.1f + mDrawableBattery.getBounds().height() * 0.9f * intensity;
            // The hatched fill runs from the fill line down to the bottom of the icon, which is
            // the charged part, and the line marks the level.
            canvas.drawRect(posLeft, currentFillPosition, posLeft + mDrawableBattery.getBounds().width(), posTop + mDrawableBattery.getBounds().height(), mBatteryAmbientFillPaint);
            canvas.drawLine(posLeft, currentFillPosition, posLeft + mDrawableBattery.getBounds().width(), currentFillPosition, mBatteryAmbientFillStrokePaint);
        }
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize){
        // The superclass runs first; the icon position below reads mRenderSurfaceCenter.
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);
        mSpecProps.applyProperties(complicationLayoutSize, displaySurfaceSize);

        // Repeating diagonal stripes. At a 320 surface the stroke is 2, so the gradient runs from
        // (0,0) to (4,4), about 5.66 px along the diagonal. The first 39% (about 2.2 px) is white
        // and the rest transparent, and then the pattern repeats.
        float diagGradientWidth = mSpecProps.getIconAmbientStroke() * 2.0f;
        Shader diagonalGradient = new LinearGradient(0.0f, 0.0f, diagGradientWidth, diagGradientWidth, new int[]{
                Color.WHITE, Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT
        }, new float[]{
                0f, 0.39f, 0.39f, 1f
        }, Shader.TileMode.REPEAT);

        mBatteryAmbientFillStrokePaint.setStrokeWidth(mSpecProps.getIconAmbientStroke());
        mBatteryAmbientFillPaint.setShader(diagonalGradient);

        // Must come after mSpecProps.applyProperties, which resets both paints to CENTER.
        // drawLargeLayout measures the text and positions it from the left edge. The XXL layout
        // uses its own centered paints.
        if(complicationLayoutSize.ordinal() >= ComplicationLayoutSize.L.ordinal()){
            mSpecProps.getTextPaintPrimary().setTextAlign(Paint.Align.LEFT);
            mSpecProps.getTextPaintSecondary().setTextAlign(Paint.Align.LEFT);
        }

        // The bounds are square, using the larger of width and height. Example: a spec of 20 ×
        // 48.5 on a 320 surface gives 48.5, truncated to 48 px.
        final float imageSize = Math.max(mSpecProps.getIconWidth(), mSpecProps.getIconHeight());
        mDrawableBattery.setBounds(0,0,(int)imageSize, (int)imageSize);
        mDrawableBatteryOutline.setBounds(0,0,(int)imageSize, (int)imageSize);
        mDrawableBatteryUnknown.setBounds(0,0,(int)imageSize, (int)imageSize);

        // Example: a spec offset of -4 - 37 × 0.5 = -22.5 units places the icon centre above the
        // surface centre.
        mBatteryIconCenterPosition.set(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpecProps.getIconCenterOffsetVertical());
        updateOffscreenCanvas();
    }

    /**
     * Both text paints are reset to white, whatever the new mode.
     */
    private void updateColors(){
        mSpecProps.getTextPaintPrimary().setColor(Color.WHITE);
        mSpecProps.getTextPaintSecondary().setColor(Color.WHITE);
    }

    private void updateOffscreenCanvas(){
        // The canvas is cleared to transparent first. The transfer-mode paints combine with
        // whatever pixels are already there, so leftovers from the previous frame would bleed into
        // the new one.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // XXL is tested first, so the ordinal test below handles only the other sizes at L or
        // above. M adds centred percentage text to the icon, and any remaining size draws the icon
        // alone.
        if(mComplicationLayoutSize == ComplicationLayoutSize.XXL){
            drawXxlLayout();
        }else if (mComplicationLayoutSize.ordinal() >= ComplicationLayoutSize.L.ordinal()){
            drawLargeLayout();
        }else if(mComplicationLayoutSize == ComplicationLayoutSize.M) {
            // No -1 check here: -1 becomes -0.01, which is inverted and clamped to 1 and drawn as
            // an empty icon.
            drawBatteryIcon(mCanvas, mBatteryPercentage / 100.0f, mBatteryIconCenterPosition, mDrawableBattery);
            mCanvas.drawText(getBatteryPercentageString(mBatteryPercentage) + mBatteryPercentSymbol, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpecProps.getTextBaselineCenterOffsetPrimary(), mSpecProps.getTextPaintPrimary());
        }else {
            drawBatteryIcon(mCanvas, mBatteryPercentage / 100.0f, mBatteryIconCenterPosition, mDrawableBattery);
        }
    }

    /**
     * The watch is drawn left of centre and the phone right, each 35 spec units away (35 px on a
     * 320 surface).
     */
    private void drawXxlLayout(){
        // Draw watch battery icon
        drawXxlTextAndIcon(mBatteryPercentage, mXxlWatchLabel, -mSpecProps.getXxlHorizontalOffset());
        // Draw phone battery icon
        drawXxlTextAndIcon(mBatteryPhonePercentage, mXxlPhoneLabel, mSpecProps.getXxlHorizontalOffset());
    }

    private void drawXxlTextAndIcon(int batteryPercentage, String deviceLabel, float posOffset){
        String batteryString;
        VectorDrawable batteryIcon;
        // -1 means unknown: a "?" and the unknown icon. Its fraction of -0.01 clamps to fully
        // empty, so in interactive mode the whole icon is dimmed.
        if(batteryPercentage == -1){
            batteryString = "?";
            batteryIcon = mDrawableBatteryUnknown;
        }else{
            batteryString = getBatteryPercentageString(batteryPercentage) + mBatteryPercentSymbol;
            batteryIcon = mDrawableBattery;
        }

        // Text and icon share this x. The XXL paints are CENTER-aligned, so the label and value
        // sit centred under the icon.
        float batteryTextPositionX = mRenderSurfaceCenter.x + posOffset;
        PointF batteryIconCenter = new PointF();
        batteryIconCenter.set(batteryTextPositionX, mBatteryIconCenterPosition.y);

        drawBatteryIcon(mCanvas, batteryPercentage / 100.0f, batteryIconCenter, batteryIcon);
        // Draw battery label
        mCanvas.drawText(deviceLabel, batteryTextPositionX, mRenderSurfaceCenter.y + mSpecProps.getTextBaselineCenterOffsetSecondary(), mSpecProps.getXxlLabelPaint());
        // Draw battery percentage
        mCanvas.drawText(batteryString, batteryTextPositionX, mRenderSurfaceCenter.y + mSpecProps.getTextBaselineCenterOffsetPrimary(), mSpecProps.getXxlValuePaint());
    }

    /**
     * The number uses the large primary paint and the "%" the smaller secondary paint, both
     * left-aligned.
     */
    private void drawLargeLayout(){
        drawBatteryIcon(mCanvas, (float)mBatteryPercentage / 100.0f, mBatteryIconCenterPosition, mDrawableBattery);

        String batteryString = getBatteryPercentageString(mBatteryPercentage);

        float percentTextSize = mSpecProps.getTextPaintPrimary().measureText(batteryString);
        float percentSymbolSize = mSpecProps.getTextPaintSecondary().measureText(mBatteryPercentSymbol);

        // Starts the pair half its combined width left of centre. Example: a 50 px number and a 15
        // px "%" start at cx - 32.5, and the "%" starts at cx + 17.5.
        float batteryTextPositionX = mRenderSurfaceCenter.x - (percentTextSize+percentSymbolSize) * 0.5f;

        mCanvas.drawText(batteryString, batteryTextPositionX, mRenderSurfaceCenter.y + mSpecProps.getTextBaselineCenterOffsetPrimary(), mSpecProps.getTextPaintPrimary());
        // The "%" has its own baseline offset. Example: for spec entry 3, 19 against 35 places it
        // 16 units higher than the number.
        mCanvas.drawText(mBatteryPercentSymbol, batteryTextPositionX + percentTextSize, mRenderSurfaceCenter.y + mSpecProps.getTextBaselineCenterOffsetSecondary(), mSpecProps.getTextPaintSecondary());
    }

    @Override
    public void onBitsDataChanged(BitsDataUri dataPath, DataMap dataMap) {
        // Only the battery path is handled here, with its data nested under the BATTERY_DATA key;
        // other paths and maps without that key are ignored.
        super.onBitsDataChanged(dataPath, dataMap);

        // Check the data path is for the battery complication
        if(dataPath.equals(BitsDataUri.BATTERY_DATA)){
            // Check if the data map contains the correct key
            if(dataMap.containsKey(BitsDataKey.BATTERY_DATA.toString())){
                // Apply the data map
                applyDataMap(dataMap.getDataMap(BitsDataKey.BATTERY_DATA.toString()));
            }
        }
    }

    @Override
    public BitsDataUri getSupportedDataPath(){
        return BitsDataUri.BATTERY_DATA;
    }

    /**
     * Each level key is optional, and a missing key keeps the stored value. Both keys are checked
     * before at most one redraw. Any int is stored as given, including -1.
     */
    private void applyDataMap(DataMap dataMap){
        // Check if the map has changed and set updated
        boolean updated = false;
        if(dataMap.containsKey(BitsDataKey.BATTERY_PHONE_LEVEL.toString())){
            int newValue = dataMap.getInt(BitsDataKey.BATTERY_PHONE_LEVEL.toString(),0);
            if(newValue != mBatteryPhonePercentage){
                mBatteryPhonePercentage = newValue;
                updated = true;
            }
        }

        // Check if the map has changed and set updated
        if(dataMap.containsKey(BitsDataKey.BATTERY_WATCH_LEVEL.toString())){
            int newValue = dataMap.getInt(BitsDataKey.BATTERY_WATCH_LEVEL.toString(),0);
            if(newValue != mBatteryPercentage){
                mBatteryPercentage = newValue;
                updated = true;
            }
        }

        // The map has been updated so update the canvas
        if(updated){
            updateOffscreenCanvas();
        }
    }

    /**
     * Holds layout metrics written in 320-unit spec space. Each array is indexed by
     * ComplicationLayoutSize ordinal and must cover every ordinal in use; out-of-range ordinals
     * fall back as described in getSpecValue. applyProperties must run before the getters return
     * scaled values.
     */
    private static class BatterySpecProperties{
        /**
         * The reference surface size for every spec value; getScreenValue scales by screenSize /
         * SPEC_SIZE.
         */
        private static final float SPEC_SIZE = 320.0f;
        private static final int COLOR_AMBIENT = Color.WHITE;
        private static final float ICON_AMBIENT_STROKE = 2.0f;
        private static final float XXL_VALUE_SIZE = 24.0f;
        private static final float XXL_LABEL_SIZE = 18.0f;
        private static final float XXL_HORIZONTAL_OFFSET = 35.0f;
        // Width, height
        private static final float[][] ICON_SIZES = {
                {20.0f, 48.5f},
                {20.0f, 48.5f},
                {15.0f, 37.0f},
                {15.0f, 37.0f},
                {15.0f, 37.0f},
                {15.0f, 37.0f},
        };
        // Vertical (Y) offset from center
        private static final float[] ICON_CENTER_OFFSETS_FROM_CENTER = {
                0.0f,
                0.0f,
                -4.0f - ICON_SIZES[2][1] * 0.5f,
                -5.0f - ICON_SIZES[3][1] * 0.5f,
                -5.0f - ICON_SIZES[4][1] * 0.5f,
                -11.0f - ICON_SIZES[4][1] * 0.5f,
        };
        // Vertical (Y) offset from center
        private static final float[] TEXT_PRIMARY_BASELINE_OFFSETS_FROM_CENTER = {
                0.0f,
                0.0f,
                26.0f,
                35.0f,
                35.0f,
                44.0f,
        };
        // Vertical (Y) offset from center
        private static final float[] TEXT_SECONDARY_BASELINE_OFFSETS_FROM_CENTER = {
                0.0f,
                0.0f,
                19.0f,
                19.0f,
                19.0f,
                14.0f,
        };
        /**
         * Example: 42 units on a 454 px surface gives about 59.6 px text.
         */
        private static final float[] TEXT_PRIMARY_SIZES = {
                0.0f,
                0.0f,
                30.25f,
                42.0f,
                42.0f,
                42.0f,
        };
        /**
         * Where non-zero, the secondary size is half the primary (21 units). A size of 0 yields
         * zero-size text for that layout.
         */
        private static final float[] TEXT_SECONDARY_SIZES = {
                0.0f,
                0.0f,
                0.0f,
                TEXT_PRIMARY_SIZES[3] * 0.5f,
                TEXT_PRIMARY_SIZES[4] * 0.5f,
                TEXT_PRIMARY_SIZES[4] * 0.5f,
        };
        /**
         * Family names, passed to Typeface.create in applyPaintSpecs.
         */
        private static final String[] TEXT_PRIMARY_TYPEFACES = {
                "sans-serif",
                "sans-serif",
                "sans-serif",
                "sans-serif-light",
                "sans-serif-light",
                "sans-serif-light"
        };
        private static final String[] TEXT_SECONDARY_TYPEFACES = {
                "sans-serif",
                "sans-serif",
                "sans-serif",
                "sans-serif",
                "sans-serif",
                "sans-serif"
        };

        /**
         * Holds the unscaled spec value until applyProperties scales it.
         */
        private float mIconAmbientStroke = ICON_AMBIENT_STROKE;

        private final Paint mTextPaintPrimary = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaintSecondary = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The XXL paints use fixed spec sizes that do not depend on the layout-size index.
         */
        private final Paint mXxlValuePaint = new Paint();
        private final Paint mXxlLabelPaint = new Paint();

        private float mIconWidth = 0.0f;
        private float mIconHeight = 0.0f;

        private float mTextBaselineCenterOffsetPrimary = 0.0f;
        private float mTextBaselineCenterOffsetSecondary = 0.0f;
        private float mIconCenterOffsetVertical = 0.0f;
        private float mXxlHorizontalOffset = 0.0f;
        /**
         * A default equal to SPEC_SIZE makes getScreenValue an identity until applyProperties
         * runs.
         */
        private float mScreenSize = 320.0f;

        public float getXxlHorizontalOffset() {
            return mXxlHorizontalOffset;
        }

        public float getIconAmbientStroke() {
            return mIconAmbientStroke;
        }

        public float getIconWidth() {
            return mIconWidth;
        }

        public float getIconHeight() {
            return mIconHeight;
        }

        public Paint getTextPaintPrimary() {
            return mTextPaintPrimary;
        }

        public Paint getTextPaintSecondary() {
            return mTextPaintSecondary;
        }

        public Paint getXxlValuePaint() {
            return mXxlValuePaint;
        }

        public Paint getXxlLabelPaint() {
            return mXxlLabelPaint;
        }

        public float getTextBaselineCenterOffsetPrimary() {
            return mTextBaselineCenterOffsetPrimary;
        }

        public float getTextBaselineCenterOffsetSecondary() {
            return mTextBaselineCenterOffsetSecondary;
        }

        public float getIconCenterOffsetVertical() {
            return mIconCenterOffsetVertical;
        }

        public void applyProperties(ComplicationLayoutSize complicationLayoutSize, float screenSize) {
            // This must be assigned first, because every getScreenValue call below scales by it.
            mScreenSize = screenSize;
            mIconCenterOffsetVertical = getSpecValue(ICON_CENTER_OFFSETS_FROM_CENTER, complicationLayoutSize);
            mTextBaselineCenterOffsetPrimary = getSpecValue(TEXT_PRIMARY_BASELINE_OFFSETS_FROM_CENTER, complicationLayoutSize);
            mTextBaselineCenterOffsetSecondary = getSpecValue(TEXT_SECONDARY_BASELINE_OFFSETS_FROM_CENTER, complicationLayoutSize);
            // Example: 2 units becomes 3 px on a 480 surface.
            mIconAmbientStroke = getScreenValue(ICON_AMBIENT_STROKE);

            applyPaintSpecs(mTextPaintPrimary, TEXT_PRIMARY_SIZES, TEXT_PRIMARY_TYPEFACES, complicationLayoutSize);
            applyPaintSpecs(mTextPaintSecondary, TEXT_SECONDARY_SIZES, TEXT_SECONDARY_TYPEFACES, complicationLayoutSize);

            // The 2-D lookup returns the unscaled row, so width and height are scaled one at a
            // time.
            float[] iconSize = getSpecValue(ICON_SIZES, complicationLayoutSize);
            mIconWidth = getScreenValue(iconSize[0]);
            mIconHeight = getScreenValue(iconSize[1]);

            // Make XXL paints
            mXxlHorizontalOffset = getScreenValue(XXL_HORIZONTAL_OFFSET);

            mXxlValuePaint.setTextAlign(Paint.Align.CENTER);
            mXxlValuePaint.setAntiAlias(true);
            mXxlValuePaint.setTextSize(getScreenValue(XXL_VALUE_SIZE));
            mXxlValuePaint.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
            mXxlValuePaint.setColor(Color.WHITE);

            mXxlLabelPaint.setTextAlign(Paint.Align.CENTER);
            mXxlLabelPaint.setAntiAlias(true);
            mXxlLabelPaint.setTextSize(getScreenValue(XXL_LABEL_SIZE));
            mXxlLabelPaint.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
            mXxlLabelPaint.setColor(Color.WHITE);
            // setColor resets alpha to that of the colour, so setAlpha must come after it; 127
            // makes the labels about half-transparent.
            mXxlLabelPaint.setAlpha(127);
        }

        private float getScreenValue(float defaultValue){
            // Example: 35 units on a 390 surface gives 35 / 320 × 390 ≈ 42.66 px.
            return (defaultValue / SPEC_SIZE) * mScreenSize;
        }

        // This method takes a 2D float array representing values for various layout sizes and returns the array for the selected layout size
        private float[] getSpecValue(float[][] defaultValues, ComplicationLayoutSize complicationLayoutSize){
            int layoutType = complicationLayoutSize.ordinal();
            float[] returnValue;
            if(layoutType >= 0 && layoutType < defaultValues.length){
                // Returns the shared static row itself, so writing into the result would change
                // the spec for every instance.
                returnValue = defaultValues[layoutType];
            }else{
                Log.w(TAG, String.format("Invalid spec index outside bounds: %d",layoutType));
                returnValue = defaultValues[0];
            }
            return returnValue;
        }

        // This method takes a 1D float array representing values for various layout sizes and returns the value for the selected layout size
        // The returned value will be scale dependent on the screen size
        private float getSpecValue(float[] defaultValues, ComplicationLayoutSize complicationLayoutSize){
            int layoutType = complicationLayoutSize.ordinal();
            // Unlike the 2-D version, an out-of-range ordinal yields 0 rather than falling back to
            // entry 0.
            float returnValue = 0.0f;
            if(layoutType >= 0 && layoutType < defaultValues.length){
                returnValue = getScreenValue(defaultValues[layoutType]);
            }else{
                Log.w(TAG, String.format("Invalid spec index outside bounds: %d",layoutType));
            }
            return returnValue;
        }

        /**
         * A null paint is ignored. An ordinal outside either array leaves the paint unchanged and
         * logs a warning. Otherwise alignment is reset to CENTER and the colour to white on every
         * call.
         */
        private void applyPaintSpecs(Paint paintRef, float[] fontSizes, String[] fontTypefaces, ComplicationLayoutSize complicationLayoutSize){
            int layoutType = complicationLayoutSize.ordinal();
            if(paintRef != null) {
                if (layoutType >= 0 && layoutType < fontSizes.length && layoutType < fontTypefaces.length) {
                    paintRef.setTextAlign(Paint.Align.CENTER);
                    paintRef.setAntiAlias(true);
                    paintRef.setTextSize(getScreenValue(fontSizes[layoutType]));
                    paintRef.setTypeface(Typeface.create(fontTypefaces[layoutType], Typeface.NORMAL));
                    paintRef.setColor(Color.WHITE);
                }else{
                    Log.w(TAG, String.format("Invalid spec index outside bounds: %d",layoutType));
                }
            }
        }
    }
}
