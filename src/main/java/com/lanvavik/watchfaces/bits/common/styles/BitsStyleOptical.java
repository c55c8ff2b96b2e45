/*
 * Models a look with a fixed black background and a single highlight color chosen from eight
 * accents. mHighlightColor is the only state: setColorOption and configureWithModel write it,
 * mergeToModel saves it under an optical-specific key, and both the highlight and complication
 * getters return it.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.bits.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * Style with a customizable highlight color on a black background.
 *
 */

public class BitsStyleOptical implements BitsStyle {

    public static final int BASE_BACKGROUND_COLOR = Color.BLACK;
    public static final int BASE_HIGHLIGHT_COLOR = Color.WHITE;

    /**
     * A fixed-size list shared by all instances; its first entry equals the base white, so a fresh
     * instance already shows the white option as active.
     */
    private static final List<ColorOption> COLOR_OPTIONS = Arrays.asList(

            // Accent colors
            new ColorOption(R.string.color_name_optical_white,    0xFFFFFFFF, R.id.color_option_optical_accent_white, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_pink,     0xFFF06292, R.id.color_option_optical_accent_pink, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_red,      0xFFE60C29, R.id.color_option_optical_accent_red, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_orange,   0xFFFF7043, R.id.color_option_optical_accent_orange, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_yellow,   0xFFFFFF8D, R.id.color_option_optical_accent_yellow, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_teal,     0xFF1DE9B6, R.id.color_option_optical_accent_teal, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_blue,     0xFF2196F3, R.id.color_option_optical_accent_blue, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_optical_purple,   0xFF7E57C2, R.id.color_option_optical_accent_purple, ColorOption.Section.HIGHLIGHT)

    );

    private static final String KEY_HIGHLIGHT_COLOR = "optical_highlight_color";


    private int mHighlightColor = BASE_HIGHLIGHT_COLOR;

    @Override
    public int getHighlightColor() {
        return mHighlightColor;
    }

    /**
     * Returns the same value as getHighlightColor, following the chosen accent.
     */
    public int getComplicationHighlightColor() {
        return mHighlightColor;
    }

    @Override
    public int getBackgroundColor() {
        return BASE_BACKGROUND_COLOR;
    }

    public void configureWithModel(DataMap model) {
        if (model == null) return;

        if (model.containsKey(KEY_HIGHLIGHT_COLOR)) {
            Object o = model.get(KEY_HIGHLIGHT_COLOR);
            // Accepts any Number and narrows it with intValue; if the key is missing or holds
            // another type, the current color is kept.
            if (o instanceof Number) mHighlightColor = ((Number)o).intValue();
        }
    }

    public void mergeToModel(DataMap model) {
        if (model == null) return;

        // Stored as an int, which the Number check in configureWithModel reads back unchanged.
        model.putInt(KEY_HIGHLIGHT_COLOR, mHighlightColor);
    }

    @Override
    public boolean isActive() { return true; }

    @Override
    public int getDisplayNameResource() {
        return R.string.style_display_name_optical;
    }

    @Override
    public int getPreviewImageResource() {
        return R.drawable.style_preview_image_default;
    }

    @Override
    public BitsStyleType getStyleType() {
        return BitsStyleType.OPTICAL;
    }

    @Override
    public String toString() {
        return String.format("Style %s. Active: %s. Type: %s. FG: %s.",
                getDisplayNameResource(),
                isActive() ? "yes" : "no",
                getStyleType().name(),
                Integer.toHexString(mHighlightColor));
    }

    @Override
    public List<ColorOption> getColorOptions() {
        return COLOR_OPTIONS;
    }

    @Override
    public void setColorOption(ColorOption colorOption) {
        if (colorOption != null) {
            // A null option is ignored and the current highlight stays.
            mHighlightColor = colorOption.getColor();
        }
    }

    @Override
    public boolean isColorOptionActive(ColorOption colorOption) {
        // Equal color means active; the option must not be null.
        return colorOption.getColor() == mHighlightColor;
    }

}
