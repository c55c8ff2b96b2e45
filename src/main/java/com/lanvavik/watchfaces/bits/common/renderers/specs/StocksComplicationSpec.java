/*
 * Builds the Paint objects and vertical offsets for drawing a stock complication: the symbol,
 * value, value change with an arrow, percent change and market-closed text. The sizes are design
 * values on a 320-unit square, scaled to the real view size. The constructor makes centered paints
 * and applies interactive colors. updateSpec then sets text sizes, typefaces and y offsets for one
 * layout size, and updateColors swaps the secondary colors when the watch mode changes. Renderers
 * read the results through getters, and every offset stays zero until updateSpec has run.
 */
package com.lanvavik.watchfaces.bits.common.renderers.specs;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationLayoutSize;

/**
 * Layout specs are calculated at init and when the layout size changes.
 */
public class StocksComplicationSpec {

    /**
     * Shared by all instances: XXL, XL and L use the regular face, while M, S and any other size
     * use the medium face.
     */
    private static final Typeface TYPE_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface TYPE_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Design-unit text sizes, converted to pixels by scale against SPEC_SIZE; for example, 18 on a
     * 320 view stays 18, and on a 400 view becomes 22.5.
     */
    private static final float SPEC_TEXT_SIZE_SYMBOL_XXL = 24f;
    private static final float SPEC_TEXT_SIZE_SYMBOL = 18f;
    private static final float SPEC_TEXT_SIZE_VALUE_XXL = 30f;
    private static final float SPEC_TEXT_SIZE_VALUE = 30f;
    private static final float SPEC_TEXT_SIZE_PERCENT_CHANGE = 18f;
    private static final float SPEC_TEXT_SIZE_CHANGE_ARROW_XXL = 20f;
    private static final float SPEC_TEXT_SIZE_CHANGE_XXL = 18f;
    /**
     * Public, and never passed through scale inside this class, so it stays in design units here.
     */
    public static final float SPEC_VALUE_CHANGE_SPACING = 4f;

    private static final float SPEC_TEXT_MARGIN_SYMBOL = 10f;

    /**
     * Indexed by layout size: 0 for XL and L, 1 for M, 2 for S and 3 for any other size. Of
     * SPEC_VALUE_Y_OFFSET, only index 0 is read, by the XL/L branch.
     */
    private static final int[] SPEC_SYMBOL_Y_OFFSET = {-32, -19, -15, -13};
    private static final int[] SPEC_PERCENT_CHANGE_Y_OFFSET = {32, 20, 14, 12};
    private static final int[] SPEC_VALUE_Y_OFFSET = {0, 0, 0};
    /**
     * Design-unit anchors used only by the XXL branch; negative values lie higher on the Android
     * canvas, where y grows downward.
     */
    private static final int SPEC_SYMBOL_Y_OFFSET_XXL = -57;
    private static final int SPEC_VALUE_CLOSED_Y_OFFSET_XXL = 0;
    private static final int SPEC_MARKET_CLOSED_Y_OFFSET_XXL = 38;
    private static final int SPEC_PERCENT_CHANGE_Y_OFFSET_XXL = 55;
    private static final int SPEC_SYMBOL_CLOSED_Y_OFFSET_XXL = -42;
    private static final int SPEC_VALUE_CHANGE_Y_OFFSET_XXL = 23;
    private static final int SPEC_VALUE_Y_OFFSET_XXL = -15;

    /**
     * ARGB colors; the interactive secondary color is white with alpha 0x80, so it draws
     * semi-transparent, while the others are opaque.
     */
    private static final int PRIMARY_TEXT_COLOR = 0xFFFFFFFF;
    private static final int SECONDARY_TEXTE_COLOR_AMBIENT = 0xFF808080;
    private static final int SECONDARY_TEXT_COLOR_LOW_BIT = Color.WHITE;
    private static final int SECONDARY_TEXT_COLOR_INTERACTIVE = 0x80FFFFFF;

    /**
     * Reference size of the design grid; scale divides by it, so every spec value is a fraction of
     * 320 multiplied by the view size.
     */
    private final float SPEC_SIZE = 320f;
    private Paint mSymbolPaint;
    private float mSymbolTextSize;
    private float mSymbolTextMargin;
    /**
     * "ToBottom" offsets are baselines shifted so that text is vertically centered on its anchor;
     * the symbol's "ToTop" applies the same shift in the other direction.
     */
    private float mSymbolYOffsetToBottom;
    private float mSymbolYOffsetToTop;
    private float mSymbolClosedYOffsetToBottom;

    private Paint mValuePaint;
    private float mValueTextSize;
    private float mValueYOffsetToBottom;
    private float mValueClosedYOffsetToBottom;

    private Paint mValueChangePaintXxl;
    private float mValueChangeTextSize;
    private float mValueChangeYOffsetToBottom;

    private Paint mValueChangeArrowPaintXxl;
    private float mValueChangeArrowTextSize;
    private float mValueChangeArrowYOffsetToBottom;

    private Paint mPercentChangePaintXxl;
    private Paint mPercentChangePaintLarge;
    private Paint mPercentChangePaintSmall;
    private float mPercentChangeTextSize;
    private float mPercentChangeTextYOffsetToBottom;

    private Paint mMarketClosedPaintXxl;
    private float mMarketClosedTextYOffsetToBottom;

    /**
     * Starts with unscaled design text sizes and zero offsets, so updateSpec must run before
     * anything is positioned from this spec.
     */
    public StocksComplicationSpec() {

        mSymbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSymbolTextSize = SPEC_TEXT_SIZE_SYMBOL;
        mSymbolTextMargin = SPEC_TEXT_MARGIN_SYMBOL;
        mSymbolYOffsetToBottom = 0;
        mSymbolYOffsetToTop = 0;
        mSymbolClosedYOffsetToBottom = 0;

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValueTextSize = SPEC_TEXT_SIZE_VALUE;
        mValueYOffsetToBottom = 0;
        mValueClosedYOffsetToBottom = 0;

        mValueChangePaintXxl = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValueChangeTextSize = SPEC_TEXT_SIZE_CHANGE_XXL;
        mValueChangeYOffsetToBottom = 0;

        mValueChangeArrowPaintXxl = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts at the change text size; the arrow's own size is only applied by the XXL branch
        // of updateSpec.
        mValueChangeArrowTextSize = SPEC_TEXT_SIZE_CHANGE_XXL;
        mValueChangeArrowYOffsetToBottom = 0;

        mPercentChangePaintXxl = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPercentChangePaintLarge = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPercentChangePaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPercentChangeTextSize = SPEC_TEXT_SIZE_PERCENT_CHANGE;
        mPercentChangeTextYOffsetToBottom = 0;

        mMarketClosedPaintXxl = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarketClosedTextYOffsetToBottom = 0;

        mSymbolPaint.setTextAlign(Paint.Align.CENTER);
        mSymbolPaint.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);

        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(PRIMARY_TEXT_COLOR);

        mValueChangePaintXxl.setTextAlign(Paint.Align.CENTER);
        mValueChangePaintXxl.setColor(PRIMARY_TEXT_COLOR);

        mValueChangeArrowPaintXxl.setTextAlign(Paint.Align.CENTER);
        mValueChangeArrowPaintXxl.setColor(PRIMARY_TEXT_COLOR);

        mPercentChangePaintXxl.setTextAlign(Paint.Align.CENTER);
        mPercentChangePaintXxl.setColor(PRIMARY_TEXT_COLOR);

        mPercentChangePaintLarge.setTextAlign(Paint.Align.CENTER);
        mPercentChangePaintLarge.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);

        mPercentChangePaintSmall.setTextAlign(Paint.Align.CENTER);
        mPercentChangePaintSmall.setColor(PRIMARY_TEXT_COLOR);

        mMarketClosedPaintXxl.setTextAlign(Paint.Align.CENTER);
        mMarketClosedPaintXxl.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);

        // Writes the same interactive colors already set above on the symbol and large percent
        // paints, keeping the start state equal to updateColors(INTERACTIVE).
        updateColors(WatchMode.INTERACTIVE);
    }

    /**
     * Recomputes sizes and offsets for one layout; only the paints and offsets named in the chosen
     * branch change, and all others keep whatever values they last had. The closed, value-change,
     * arrow and market-closed offsets are only written for XXL, so they stay zero until an XXL
     * call.
     */
    public void updateSpec(float viewSize, ComplicationLayoutSize complicationLayoutSize) {

        // Base scaled sizes are computed first so the non-XXL branches can use them; XXL then
        // overrides three of them.
        mSymbolTextSize = scale(viewSize, SPEC_TEXT_SIZE_SYMBOL);
        mSymbolTextMargin = scale(viewSize, SPEC_TEXT_MARGIN_SYMBOL);
        mValueTextSize = scale(viewSize, SPEC_TEXT_SIZE_VALUE);
        mPercentChangeTextSize = scale(viewSize, SPEC_TEXT_SIZE_PERCENT_CHANGE);

        switch (complicationLayoutSize) {
            case XXL:

                mSymbolTextSize = scale(viewSize, SPEC_TEXT_SIZE_SYMBOL_XXL);
                mValueTextSize = scale(viewSize, SPEC_TEXT_SIZE_VALUE_XXL);
                // In XXL, the percent-change and market-closed text both use the change text size.
                mPercentChangeTextSize = scale(viewSize, SPEC_TEXT_SIZE_CHANGE_XXL);

                mSymbolPaint.setTypeface(TYPE_REGULAR);
                // The text size and typeface must be set before reading descent and ascent,
                // because those metrics come from the paint's current font. Reading them earlier
                // would center text with the previous layout's metrics.
                mSymbolPaint.setTextSize(mSymbolTextSize);
                // Half of (descent + ascent) is the distance from the baseline to the text's
                // vertical middle, and it is negative. With ascent -20 and descent 5 it is -7.5;
                // on a 320 view the anchor -57 gives ToBottom -49.5 and ToTop -64.5.
                float symbolTextOffset = (getSymbolPaint().descent() + getSymbolPaint().ascent()) / 2f;
                mSymbolYOffsetToTop = scale(viewSize, SPEC_SYMBOL_Y_OFFSET_XXL) + symbolTextOffset;
                mSymbolYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_Y_OFFSET_XXL) - symbolTextOffset;
                // The closed-state symbol reuses the open state's metrics because the paint and
                // size are the same; only the anchor differs.
                mSymbolClosedYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_CLOSED_Y_OFFSET_XXL) - symbolTextOffset;

                mValuePaint.setTypeface(TYPE_REGULAR);
                mValuePaint.setTextSize(mValueTextSize);
                float valueTextOffset = (getValuePaint().descent() + getValuePaint().ascent()) / 2f;
                mValueYOffsetToBottom = scale(viewSize, SPEC_VALUE_Y_OFFSET_XXL) - valueTextOffset;
                // The closed value is centered on anchor 0, which is the view's reference line,
                // unlike the open value's anchor of -15.
                mValueClosedYOffsetToBottom = scale(viewSize, SPEC_VALUE_CLOSED_Y_OFFSET_XXL) - valueTextOffset;

                mValueChangeTextSize = scale(viewSize, SPEC_TEXT_SIZE_CHANGE_XXL);
                mValueChangePaintXxl.setTextSize(mValueChangeTextSize);
                float valueChangeTextOffset = (getValueChangePaintXxl().descent() + getValueChangePaintXxl().ascent()) / 2f;
                mValueChangeYOffsetToBottom = scale(viewSize, SPEC_VALUE_CHANGE_Y_OFFSET_XXL) - valueChangeTextOffset;

                // The arrow gets its own text size, but its baseline below reuses
                // valueChangeTextOffset, which was measured on the change paint, so the arrow and
                // the change text share one baseline.
                mValueChangeArrowTextSize = scale(viewSize, SPEC_TEXT_SIZE_CHANGE_ARROW_XXL);
                mValueChangeArrowPaintXxl.setTextSize(mValueChangeArrowTextSize);
                mValueChangeArrowYOffsetToBottom = scale(viewSize, SPEC_VALUE_CHANGE_Y_OFFSET_XXL) - valueChangeTextOffset;

                mPercentChangePaintXxl.setTypeface(TYPE_REGULAR);
                mPercentChangePaintXxl.setTextSize(mPercentChangeTextSize);
                float percentChangeOffset = (mPercentChangePaintXxl.descent() + mPercentChangePaintXxl.ascent()) / 2f;
                mPercentChangeTextYOffsetToBottom = scale(viewSize, SPEC_PERCENT_CHANGE_Y_OFFSET_XXL) - percentChangeOffset;

                mMarketClosedPaintXxl.setTypeface(TYPE_REGULAR);
                // The market-closed text takes the percent paint's size and centering offset.
                // These match because both paints share the same typeface and size.
                mMarketClosedPaintXxl.setTextSize(mPercentChangeTextSize);
                mMarketClosedTextYOffsetToBottom = scale(viewSize, SPEC_MARKET_CLOSED_Y_OFFSET_XXL) - percentChangeOffset;
                break;
            // XL and L share index 0 and the large percent paint; apart from XXL, this is the only
            // branch that updates the value paint and its offset.
            case XL:
            case L:
                mSymbolPaint.setTypeface(TYPE_REGULAR);
                mSymbolPaint.setTextSize(mSymbolTextSize);
                float symbolTextOffsetRegular = (getSymbolPaint().descent() + getSymbolPaint().ascent()) / 2f;
                mSymbolYOffsetToTop = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[0]) + symbolTextOffsetRegular;
                mSymbolYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[0]) - symbolTextOffsetRegular;

                mValuePaint.setTypeface(TYPE_REGULAR);
                mValuePaint.setTextSize(mValueTextSize);
                float valueTextOffsetRegular = (getValuePaint().descent() + getValuePaint().ascent()) / 2f;
                mValueYOffsetToBottom = scale(viewSize, SPEC_VALUE_Y_OFFSET[0]) - valueTextOffsetRegular;

                mPercentChangePaintLarge.setTypeface(TYPE_REGULAR);
                mPercentChangePaintLarge.setTextSize(mPercentChangeTextSize);
                float percentChangeOffsetRegular = (mPercentChangePaintLarge.descent() + mPercentChangePaintLarge.ascent()) / 2f;
                mPercentChangeTextYOffsetToBottom = scale(viewSize, SPEC_PERCENT_CHANGE_Y_OFFSET[0]) - percentChangeOffsetRegular;
                break;
            // M, S and the default branch leave the value paint's typeface and size as they were
            // last set, even though mValueTextSize was rescaled above.
            case M:
                mSymbolPaint.setTypeface(TYPE_MEDIUM);
                mSymbolPaint.setTextSize(mSymbolTextSize);
                float symbolTextOffsetMedium = (getSymbolPaint().descent() + getSymbolPaint().ascent()) / 2f;
                mSymbolYOffsetToTop = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[1]) + symbolTextOffsetMedium;
                mSymbolYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[1]) - symbolTextOffsetMedium;

                mPercentChangePaintSmall.setTypeface(TYPE_MEDIUM);
                mPercentChangePaintSmall.setTextSize(mPercentChangeTextSize);
                float percentChangeOffsetMedium = (mPercentChangePaintSmall.descent() + mPercentChangePaintSmall.ascent()) / 2f;
                mPercentChangeTextYOffsetToBottom = scale(viewSize, SPEC_PERCENT_CHANGE_Y_OFFSET[1]) - percentChangeOffsetMedium;
                break;
            case S:
                mSymbolPaint.setTypeface(TYPE_MEDIUM);
                mSymbolPaint.setTextSize(mSymbolTextSize);
                float symbolTextOffsetSmall = (getSymbolPaint().descent() + getSymbolPaint().ascent()) / 2f;
                mSymbolYOffsetToTop = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[2]) + symbolTextOffsetSmall;
                mSymbolYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[2]) - symbolTextOffsetSmall;

                mPercentChangePaintSmall.setTypeface(TYPE_MEDIUM);
                mPercentChangePaintSmall.setTextSize(mPercentChangeTextSize);
                float percentChangeOffsetSmall = (mPercentChangePaintSmall.descent() + mPercentChangePaintSmall.ascent()) / 2f;
                mPercentChangeTextYOffsetToBottom = scale(viewSize, SPEC_PERCENT_CHANGE_Y_OFFSET[2]) - percentChangeOffsetSmall;
                break;
            // Catches every remaining layout size, which reads index 3 of the offset arrays.
            default:
                mSymbolPaint.setTypeface(TYPE_MEDIUM);
                mSymbolPaint.setTextSize(mSymbolTextSize);
                float symbolTextOffsetXs = (getSymbolPaint().descent() + getSymbolPaint().ascent()) / 2f;
                mSymbolYOffsetToTop = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[3]) + symbolTextOffsetXs;
                mSymbolYOffsetToBottom = scale(viewSize, SPEC_SYMBOL_Y_OFFSET[3]) - symbolTextOffsetXs;

                mPercentChangePaintSmall.setTypeface(TYPE_MEDIUM);
                mPercentChangePaintSmall.setTextSize(mPercentChangeTextSize);
                float percentChangeOffsetXs = (mPercentChangePaintSmall.descent() + mPercentChangePaintSmall.ascent()) / 2f;
                mPercentChangeTextYOffsetToBottom = scale(viewSize, SPEC_PERCENT_CHANGE_Y_OFFSET[3]) - percentChangeOffsetXs;
                break;
        }
    }

    /**
     * Only the symbol paint and the large percent paint change with the mode; every other paint
     * keeps the primary color set in the constructor. Any mode other than INTERACTIVE or AMBIENT
     * falls to the low-bit color.
     */
    public void updateColors(WatchMode watchMode) {

        if (watchMode == WatchMode.INTERACTIVE) {
            mSymbolPaint.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);
            mPercentChangePaintLarge.setColor(SECONDARY_TEXT_COLOR_INTERACTIVE);
        } else if (watchMode == WatchMode.AMBIENT) {
            mSymbolPaint.setColor(SECONDARY_TEXTE_COLOR_AMBIENT);
            mPercentChangePaintLarge.setColor(SECONDARY_TEXTE_COLOR_AMBIENT);
        } else {
            mSymbolPaint.setColor(SECONDARY_TEXT_COLOR_LOW_BIT);
            mPercentChangePaintLarge.setColor(SECONDARY_TEXT_COLOR_LOW_BIT);
        }
    }

    /**
     * Converts a design value to pixels; for example, 10 on a 454 view gives 10 / 320 × 454 ≈
     * 14.19. A viewSize of 0 gives 0 for every size.
     */
    private float scale(float viewSize, float size) {
        return size / SPEC_SIZE * viewSize;
    }

    /**
     * Getters hand out the live Paint instances, so a caller's edits persist, and a later
     * updateSpec or updateColors overwrites the size, typeface or color it controls.
     */
    public Paint getSymbolPaint() {
        return mSymbolPaint;
    }

    public float getSymbolYOffsetToTop() {
        return mSymbolYOffsetToTop;
    }

    public float getSymbolYOffsetToBottom() {
        return mSymbolYOffsetToBottom;
    }

    public float getSymbolTextMargin() {
        return mSymbolTextMargin;
    }

    public Paint getValuePaint() {
        return mValuePaint;
    }

    public float getValueYOffsetToBottom() {
        return mValueYOffsetToBottom;
    }

    public Paint getPercentChangePaintLarge() {
        return mPercentChangePaintLarge;
    }

    public Paint getPercentChangePaintSmall() {
        return mPercentChangePaintSmall;
    }

    public float getPercentChangeTextYOffsetToBottom() {
        return mPercentChangeTextYOffsetToBottom;
    }

    /**
     * Stays zero unless updateSpec has run with XXL.
     */
    public float getSymbolClosedYOffsetToBottom() {
        return mSymbolClosedYOffsetToBottom;
    }

    public float getValueClosedYOffsetToBottom() {
        return mValueClosedYOffsetToBottom;
    }

    public Paint getPercentChangePaintXxl() {
        return mPercentChangePaintXxl;
    }

    public Paint getValueChangePaintXxl() {
        return mValueChangePaintXxl;
    }

    /**
     * Written only in the XXL branch; for other layouts it keeps its last XXL value, or zero.
     */
    public float getValueChangeYOffsetToBottom() {
        return mValueChangeYOffsetToBottom;
    }

    public Paint getValueChangeArrowPaintXxl() {
        return mValueChangeArrowPaintXxl;
    }

    public float getValueChangeArrowYOffsetToBottom() {
        return mValueChangeArrowYOffsetToBottom;
    }

    public Paint getMarketClosedPaintXxl() {
        return mMarketClosedPaintXxl;
    }

    /**
     * Computed as the market-closed anchor minus the percent-change centering offset, and only for
     * XXL.
     */
    public float getMarketClosedTextYOffsetToBottom() {
        return mMarketClosedTextYOffsetToBottom;
    }
}
