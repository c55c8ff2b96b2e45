/*
 * Models a look with a fixed black background and one user-chosen highlight color, picked from
 * eight preset accents. The chosen color lives only in mHighlightColor: setColorOption writes it,
 * configureWithModel loads it from a DataMap, mergeToModel stores it back under this style's own
 * key, and isColorOptionActive compares against it.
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
public class BitsStyleAboriginal implements BitsStyle {

    public static final int BASE_BACKGROUND_COLOR = Color.BLACK;
    public static final int BASE_HIGHLIGHT_COLOR = Color.WHITE;

    /**
     * Arrays.asList gives a fixed-size list that every instance shares and that getColorOptions
     * hands out as is, so adding or removing entries throws UnsupportedOperationException.
     */
    private static final List<ColorOption> COLOR_OPTIONS = Arrays.asList(

            // Accent colors
            new ColorOption(R.string.color_name_aboriginal_clouds,    0xFFB0BEC5, R.id.color_option_aboriginal_accent_clouds, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_rose,      0xFFF06392, R.id.color_option_aboriginal_accent_rose, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_earth,     0xFFE51E2B, R.id.color_option_aboriginal_accent_earth, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_sand,      0xFFF37046, R.id.color_option_aboriginal_accent_sand, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_sun,       0xFFFEBF10, R.id.color_option_aboriginal_accent_sun, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_forest,    0xFF4DAF4E, R.id.color_option_aboriginal_accent_forest, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_sky,       0xFF488FCC, R.id.color_option_aboriginal_accent_sky, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_aboriginal_midnight,  0xFF66499E, R.id.color_option_aboriginal_accent_midnight, ColorOption.Section.HIGHLIGHT)

    );

    private static final String KEY_HIGHLIGHT_COLOR = "aboriginal_highlight_color";

    /**
     * Starts as white, which none of the eight options matches, so no option reads as active until
     * one is chosen or loaded from a model.
     */
    private int mHighlightColor = BASE_HIGHLIGHT_COLOR;

    @Override
    public int getHighlightColor() {
        return mHighlightColor;
    }

    /**
     * Returns base white whatever highlight has been chosen.
     */
    public int getComplicationHighlightColor() {
        return BASE_HIGHLIGHT_COLOR;
    }

    @Override
    public int getBackgroundColor() {
        return BASE_BACKGROUND_COLOR;
    }

    public void configureWithModel(DataMap model) {
        if (model == null) return;

        if (model.containsKey(KEY_HIGHLIGHT_COLOR)) {
            Object o = model.get(KEY_HIGHLIGHT_COLOR);
            // Any Number type is accepted and narrowed with intValue, so a stored long 0xFFF06392L
            // yields the same ARGB bits as the rose option; a missing key or a non-numeric value
            // keeps the current color.
            if (o instanceof Number) mHighlightColor = ((Number)o).intValue();
        }

    }

    public void mergeToModel(DataMap model) {
        if (model == null) return;

        // The key carries the style's name as a prefix, so this entry can sit in one DataMap
        // beside the other styles' entries without clashing.
        model.putInt(KEY_HIGHLIGHT_COLOR, mHighlightColor);
    }

    @Override
    public boolean isActive() { return true; }

    @Override
    public int getDisplayNameResource() {
        return R.string.style_display_name_aboriginal;
    }

    @Override
    public int getPreviewImageResource() {
        return R.drawable.style_preview_image_default;
    }

    @Override
    public BitsStyleType getStyleType() {
        return BitsStyleType.ABORIGINAL;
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
            mHighlightColor = colorOption.getColor();
        }
    }

    @Override
    public boolean isColorOptionActive(ColorOption colorOption) {
        // Matches by color value alone, and unlike setColorOption it expects a non-null option.
        return colorOption.getColor() == mHighlightColor;
    }

}
