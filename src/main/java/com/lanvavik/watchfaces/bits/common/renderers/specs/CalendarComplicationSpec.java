/*
 * Computes the sizes, offsets and paints used to draw a calendar complication, with every
 * dimension defined for a 320-unit display and scaled to the real display size. The constructor
 * sets unscaled defaults: icon offsets and text offsets are 0, and the paints have no text size
 * set. updateSpec then picks base values for the given layout size, scales them, and derives text
 * baselines from the current paint metrics. updateColors changes only the next-event paint color
 * for the watch mode. Renderers read the results through getters, and the two Paint objects are
 * shared and changed in place.
 */
package com.lanvavik.watchfaces.bits.common.renderers.specs;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationLayoutSize;

/**
 * Holds the values used to draw the CalendarComplication within the spec.
 */
public class CalendarComplicationSpec {

  /**
   * The icon sizes
   */
  private static final float SPEC_ICON_WIDTH_LARGE = 20f;
  private static final float SPEC_ICON_HEIGHT_LARGE = 22f;

  private static final float SPEC_ICON_WIDTH_SMALL = 22f;
  private static final float SPEC_ICON_HEIGHT_SMALL = 24f;

  /**
   * Indexed by layout: entry 0 serves L, XL and XXL, entry 1 serves M, and entry 2 serves every
   * other size; the other offset arrays below follow the same order.
   */
  private static final int[] SPEC_ICON_Y_OFFSET = new int[] {
      -32,
      -18,
      -14
  };

  /**
   * Icon offsets when there is no event
   */
  private static final int[] SPEC_ICON_NONE_Y_OFFSET = new int[] {
          -18,
          -18,
          -14
  };

  /**
   * The time remaining text sizes
   */
  private static final float SPEC_TEXT_SIZE_TIME_REMAINING_LARGE = 30f;
  private static final float SPEC_TEXT_SIZE_TIME_REMAINING_SMALL = 18f;
  /**
   * ARGB opaque white; updateColors never changes this paint's color, so time-remaining text stays
   * white in every mode.
   */
  private static final int TIME_REMAINING_COLOR = 0xffffffff;

  /**
   * The time remaining text position offsets
   */
  private static final int[] SPEC_TIME_REMAINING_Y_OFFSET = new int[] {
      0,
      18,
      14
  };

  /**
   * The next event text size
   */
  private static final float SPEC_TEXT_SIZE_EVENT = 18f;
  private static final float SPEC_TEXT_MARGIN_EVENT = 10f;
  /**
   * ARGB values: interactive titles are white at half alpha, and ambient titles are opaque mid
   * gray.
   */
  private static final int NEXT_EVENT_TITLE_COLOR_INTERACTIVE  = 0x80ffffff;
  private static final int NEXT_EVENT_TITLE_COLOR_LOW_BIT = 0xffffffff;
  private static final int NEXT_EVENT_TITLE_COLOR_AMBIENT= 0xff808080;

  /**
   * The next event text position offsets
   */
  private static final int[] SPEC_NEXT_EVENT_Y_OFFSET = new int[] {
      32,
      0,
      0
  };
  /**
   * Extra line offset for the next event text.
   */
  private static final float SPEC_EXTRA_LINE_OFFSET = 8f;

  /**
   * No events text offsets
   */
  private static final int[] SPEC_NONE_Y_OFFSET = new int[] {
          18,
          18,
          14
  };

  /**
   * Reference display size that all SPEC_ values are written against; scale() divides by it.
   */
  private static final float SPEC_SIZE = 320f;

  /**
   * Additional vertical offset for XXL events
   */
  private static final float SPEC_XXL_NEXT_EVENT_VERTICAL_OFFSET = 20f;

  /**
   * Created once and shared by all instances; updateSpec uses regular for L, XL and XXL and medium
   * for the smaller layouts.
   */
  private static final Typeface TYPE_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
  private static final Typeface TYPE_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

  private float mIconWidth;
  private float mIconHeight;
  private float mIconYOffset;

  /**
   * These hold unscaled spec values until updateSpec replaces them with scaled ones.
   */
  private float mTimeRemainingTextSizeLarge = SPEC_TEXT_SIZE_TIME_REMAINING_LARGE;
  private float mTimeRemainingTextSizeSmall = SPEC_TEXT_SIZE_TIME_REMAINING_SMALL;
  private Paint mTimeRemainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Each ...YOffsetToBottom value is a scaled offset minus the paint's text center, so drawing at
   * that baseline centers the glyphs on the offset.
   */
  private float mTimeRemainingTextYOffsetToBottom;

  private Paint mNextEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float mNextEventTextMargin = SPEC_TEXT_MARGIN_EVENT;
  private float mNextEventTextSize =  SPEC_TEXT_SIZE_EVENT;
  private float mNextEventTextYOffsetToBottom;
  /**
   * Set only by the XXL branch of updateSpec; other branches leave this field and
   * mNextEventTextXXLVerticalOffset unchanged.
   */
  private float mNextEventTextExtraLineOffset;
  private float mIconNoneYOffset;
  private float mNoneTextYOffsetToBottom;
  private float mNextEventTextXXLVerticalOffset;

  public CalendarComplicationSpec() {
    mIconWidth = SPEC_ICON_WIDTH_LARGE;
    mIconHeight = SPEC_ICON_HEIGHT_LARGE;
    mIconYOffset = 0;
    mIconNoneYOffset = 0;
    mTimeRemainingPaint.setTextAlign(Paint.Align.CENTER);
    mTimeRemainingPaint.setColor(TIME_REMAINING_COLOR);
    mNextEventPaint.setTextAlign(Paint.Align.CENTER);
    mNextEventPaint.setColor(NEXT_EVENT_TITLE_COLOR_INTERACTIVE);
    mTimeRemainingTextYOffsetToBottom = 0;
    mNoneTextYOffsetToBottom = 0;
    mNextEventTextYOffsetToBottom = 0;
    mNextEventTextExtraLineOffset = 0;
    mNextEventTextXXLVerticalOffset = 0;

    updateColors(WatchMode.INTERACTIVE);
  }

  /**
   * Text sizes are scaled before the switch because each branch sets them on the paints and reads
   * font metrics from the result.
   */
  public void updateSpec(float displaySize, ComplicationLayoutSize layoutSize) {
    mTimeRemainingTextSizeLarge = scale(displaySize, SPEC_TEXT_SIZE_TIME_REMAINING_LARGE);
    mTimeRemainingTextSizeSmall = scale(displaySize, SPEC_TEXT_SIZE_TIME_REMAINING_SMALL);

    mNextEventTextSize =  scale(displaySize, SPEC_TEXT_SIZE_EVENT);
    mNextEventTextMargin = scale(displaySize, SPEC_TEXT_MARGIN_EVENT);

    float textCenterOffset;
    // L and XL share one branch, XXL repeats the same values and adds two extra offsets, M uses
    // index 1, and the default uses index 2.
    switch (layoutSize) {
      case L:
      case XL:
        // Large event
        mIconWidth = scale(displaySize, SPEC_ICON_WIDTH_LARGE);
        mIconHeight = scale(displaySize, SPEC_ICON_HEIGHT_LARGE);
        mIconYOffset = scale(displaySize, SPEC_ICON_Y_OFFSET[0]);
        mIconNoneYOffset = scale(displaySize, SPEC_ICON_NONE_Y_OFFSET[0]);

        // Text size is applied first because descent() and ascent() report metrics for the paint's
        // current size.
        mNextEventPaint.setTextSize(mNextEventTextSize);
        // ascent is negative and descent positive, so their average is the offset from baseline to
        // the glyphs' vertical middle, e.g. ascent -28 and descent 8 give -10; with a scaled
        // offset of 32 the baseline becomes 42.
        textCenterOffset = (getNextEventPaint().descent() + getNextEventPaint().ascent()) / 2.0f;
        mNextEventTextYOffsetToBottom = scale(displaySize, SPEC_NEXT_EVENT_Y_OFFSET[0]) - textCenterOffset;

        mTimeRemainingPaint.setTypeface(TYPE_REGULAR);
        mTimeRemainingPaint.setTextSize(mTimeRemainingTextSizeLarge);
        textCenterOffset = (getTimeRemainingPaint().descent() + getTimeRemainingPaint().ascent()) / 2.0f;
        mTimeRemainingTextYOffsetToBottom = scale(displaySize, SPEC_TIME_REMAINING_Y_OFFSET[0]) - textCenterOffset;
        // The no-event text reuses textCenterOffset, so it is centered using the time-remaining
        // paint's metrics.
        mNoneTextYOffsetToBottom = scale(displaySize, SPEC_NONE_Y_OFFSET[0]) - textCenterOffset;

        break;
      case XXL:
        // Large event
        mNextEventTextXXLVerticalOffset = scale(displaySize, SPEC_XXL_NEXT_EVENT_VERTICAL_OFFSET);
        // Both values are scaled from spec units like every other dimension.
        mNextEventTextExtraLineOffset = scale(displaySize, SPEC_EXTRA_LINE_OFFSET);

        // Set the large values as well.
        mIconWidth = scale(displaySize, SPEC_ICON_WIDTH_LARGE);
        mIconHeight = scale(displaySize, SPEC_ICON_HEIGHT_LARGE);
        mIconYOffset = scale(displaySize, SPEC_ICON_Y_OFFSET[0]);
        mIconNoneYOffset = scale(displaySize, SPEC_ICON_NONE_Y_OFFSET[0]);

        mNextEventPaint.setTextSize(mNextEventTextSize);
        textCenterOffset = (getNextEventPaint().descent() + getNextEventPaint().ascent()) / 2.0f;
        mNextEventTextYOffsetToBottom = scale(displaySize, SPEC_NEXT_EVENT_Y_OFFSET[0]) - textCenterOffset;

        mTimeRemainingPaint.setTypeface(TYPE_REGULAR);
        mTimeRemainingPaint.setTextSize(mTimeRemainingTextSizeLarge);
        textCenterOffset = (getTimeRemainingPaint().descent() + getTimeRemainingPaint().ascent()) / 2.0f;
        mTimeRemainingTextYOffsetToBottom = scale(displaySize, SPEC_TIME_REMAINING_Y_OFFSET[0]) - textCenterOffset;
        mNoneTextYOffsetToBottom = scale(displaySize, SPEC_NONE_Y_OFFSET[0]) - textCenterOffset;
        break;
      // This branch and the default do not touch the next-event paint, so its text size and
      // mNextEventTextYOffsetToBottom keep whatever an earlier call left.
      case M:
        mIconWidth = scale(displaySize, SPEC_ICON_WIDTH_SMALL);
        mIconHeight = scale(displaySize, SPEC_ICON_HEIGHT_SMALL);
        mIconYOffset = scale(displaySize, SPEC_ICON_Y_OFFSET[1]);
        mIconNoneYOffset = scale(displaySize, SPEC_ICON_NONE_Y_OFFSET[1]);

        mTimeRemainingPaint.setTypeface(TYPE_MEDIUM);
        mTimeRemainingPaint.setTextSize(mTimeRemainingTextSizeSmall);
        textCenterOffset = (getTimeRemainingPaint().descent() + getTimeRemainingPaint().ascent()) / 2.0f;
        mTimeRemainingTextYOffsetToBottom = scale(displaySize, SPEC_TIME_REMAINING_Y_OFFSET[1]) - textCenterOffset;
        mNoneTextYOffsetToBottom = scale(displaySize, SPEC_NONE_Y_OFFSET[1]) - textCenterOffset;
        break;
      // Catches every layout size not listed above.
      default:
        mIconWidth = scale(displaySize, SPEC_ICON_WIDTH_SMALL);
        mIconHeight = scale(displaySize, SPEC_ICON_HEIGHT_SMALL);
        mIconYOffset = scale(displaySize, SPEC_ICON_Y_OFFSET[2]);
        mIconNoneYOffset = scale(displaySize, SPEC_ICON_NONE_Y_OFFSET[2]);

        mTimeRemainingPaint.setTypeface(TYPE_MEDIUM);
        mTimeRemainingPaint.setTextSize(mTimeRemainingTextSizeSmall);
        textCenterOffset = (getTimeRemainingPaint().descent() + getTimeRemainingPaint().ascent()) / 2.0f;
        mTimeRemainingTextYOffsetToBottom = scale(displaySize, SPEC_TIME_REMAINING_Y_OFFSET[2]) - textCenterOffset;
        mNoneTextYOffsetToBottom = scale(displaySize, SPEC_NONE_Y_OFFSET[2]) - textCenterOffset;
    }
  }

  /**
   * Only the next-event paint changes; any mode other than INTERACTIVE or AMBIENT gets the low-bit
   * color.
   */
  public void updateColors(WatchMode watchMode) {
    if(watchMode == WatchMode.INTERACTIVE) {
      mNextEventPaint.setColor(NEXT_EVENT_TITLE_COLOR_INTERACTIVE);
    } else if(watchMode == WatchMode.AMBIENT) {
      mNextEventPaint.setColor(NEXT_EVENT_TITLE_COLOR_AMBIENT);
    } else {
      mNextEventPaint.setColor(NEXT_EVENT_TITLE_COLOR_LOW_BIT);
    }
  }

  /**
   * Linear mapping from spec units to pixels, e.g. base 20 on a 400-pixel display gives 20 / 320 *
   * 400 = 25, and an offset of -32 gives -40, keeping its sign.
   */
  private float scale(float displaySize, float baseValue) {
    return baseValue/SPEC_SIZE * displaySize;
  }

  public float getTimeRemainingTextYOffsetToBottom() {
    return mTimeRemainingTextYOffsetToBottom;
  }

  public float getNextEventTextMargin() {
    return mNextEventTextMargin;
  }

  public float getNextEventTextYOffsetToBottom() {
    return mNextEventTextYOffsetToBottom;
  }

  public float getIconWidth() {
    return mIconWidth;
  }

  public float getIconHeight() {
    return mIconHeight;
  }

  public float getIconYOffset() {
    return mIconYOffset;
  }

  /**
   * Returns the live paint, so callers see the typeface and size set by the latest updateSpec
   * call, and any change a caller makes alters the spec.
   */
  public Paint getTimeRemainingPaint() {
    return mTimeRemainingPaint;
  }

  /**
   * Color comes from updateColors and text size from the L, XL or XXL branches of updateSpec.
   */
  public Paint getNextEventPaint() {
    return mNextEventPaint;
  }

  /**
   * Offset used for the icon when there is no event; before updateSpec it is 0.
   */
  public float getIconNoneYOffset() {
    return mIconNoneYOffset;
  }

  public float getNoneTextYOffsetToBottom() {
    return mNoneTextYOffsetToBottom;
  }

  public float getNextEventTextExtraLineOffset() {
    return mNextEventTextExtraLineOffset;
  }

  /**
   * Stays 0 unless updateSpec has run with XXL.
   */
  public float getNextEventTextXXLVerticalOffset() {
    return mNextEventTextXXLVerticalOffset;
  }
}
