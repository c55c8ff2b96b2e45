/*
 * Models a look whose background and highlight colors are both chosen from preset lists, each
 * option tagged with a Section so setColorOption and isColorOptionActive know which field it
 * targets. Only one of the two colors is customized at a time: picking an option in one section
 * puts the other back to its base value. Both colors are read from and written to a DataMap under
 * separate keys, so a pair survives a round trip through mergeToModel and configureWithModel.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.bits.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * Default style.
 *
 * Customizable background (black by default) and highlight (white by default) colors.
 *
 */
public class BitsStyleDefault implements BitsStyle {

    public static final int BASE_BACKGROUND_COLOR = Color.BLACK;
    public static final int BASE_HIGHLIGHT_COLOR = Color.WHITE;

    /**
     * Options are matched by color value, not by name, so the pink and yellow entries in the two
     * sections are distinct options with different colors. Black is not in the background list, so
     * while the background is at its base no background option is active.
     */
    private static final List<ColorOption> COLOR_OPTIONS = Arrays.asList(

            // Highlight colors
            new ColorOption(R.string.color_name_white,    0xFFFFFFFF, R.id.color_option_utilitarian_accent_white, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_pink,     0xFFF48FB1, R.id.color_option_utilitarian_accent_pink, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_red,      0xFFFF0000, R.id.color_option_utilitarian_accent_red, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_yellow,   0xFFFFF59D, R.id.color_option_utilitarian_accent_yellow, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_teal,     0xFF64FFDA, R.id.color_option_utilitarian_accent_teal, ColorOption.Section.HIGHLIGHT),
            new ColorOption(R.string.color_name_blue,     0xFF81D4FA, R.id.color_option_utilitarian_accent_blue, ColorOption.Section.HIGHLIGHT),

            // Background Colors
            new ColorOption(R.string.color_name_gray,     0xFF424242, R.id.color_option_utilitarian_bg_gray, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_pink,     0xFFC21856, R.id.color_option_utilitarian_bg_pink, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_red,      0xFFB50000, R.id.color_option_utilitarian_bg_red, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_orange,   0xFFCC5A36, R.id.color_option_utilitarian_bg_orange, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_yellow,   0xFFC99A24, R.id.color_option_utilitarian_bg_yellow, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_teal,     0xFF00524A, R.id.color_option_utilitarian_bg_teal, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_blue,     0xFF014771, R.id.color_option_utilitarian_bg_blue, ColorOption.Section.BACKGROUND),
            new ColorOption(R.string.color_name_purple,   0xFF3B008C, R.id.color_option_utilitarian_bg_purple, ColorOption.Section.BACKGROUND)

    );

    private static final String KEY_BACKGROUND_COLOR = "default_background_color";
    private static final String KEY_HIGHLIGHT_COLOR = "default_highlight_color";

    private int mBackgroundColor = BASE_BACKGROUND_COLOR;
    private int mHighlightColor = BASE_HIGHLIGHT_COLOR;

    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public int getHighlightColor() {
        return mHighlightColor;
    }

    @Override
    public void configureWithModel(DataMap model) {
        if (model == null) return;

        if (model.containsKey(KEY_BACKGROUND_COLOR)) {
            Object o = model.get(KEY_BACKGROUND_COLOR);
            // Each key is read on its own: a missing or non-numeric entry keeps that field's
            // current value while the other field may still change, and Number.intValue narrows
            // longs or floats.
            if (o instanceof Number) mBackgroundColor = ((Number)o).intValue();
        }

        if (model.containsKey(KEY_HIGHLIGHT_COLOR)) {
            Object o = model.get(KEY_HIGHLIGHT_COLOR);
            if (o instanceof Number) mHighlightColor = ((Number)o).intValue();
        }
    }

    @Override
    public void mergeToModel(DataMap model) {
        if (model == null) return;

        // Both values are written every time, base ones included, so a later configureWithModel
        // restores exactly this pair.
        model.putInt(KEY_BACKGROUND_COLOR, mBackgroundColor);
        model.putInt(KEY_HIGHLIGHT_COLOR, mHighlightColor);
    }

    @Override
    public boolean isActive() { return true; }

    @Override
    public int getDisplayNameResource() {
        return R.string.style_display_name_default;
    }

    @Override
    public int getPreviewImageResource() {
        return R.drawable.style_preview_image_default;
    }

    @Override
    public BitsStyleType getStyleType() {
        return BitsStyleType.DEFAULT;
    }

    @Override
    public String toString() {
        // The display-name resource prints as its integer id and the colors as unsigned hex, e.g.
        // "ff000000" for black.
        return String.format("Style %s. Active: %s. Type: %s. BG: %s. FG: %s.",
                getDisplayNameResource(),
                isActive() ? "yes" : "no",
                getStyleType().name(),
                Integer.toHexString(mBackgroundColor),
                Integer.toHexString(mHighlightColor));
    }

    @Override
    public List<ColorOption> getColorOptions() {
        return COLOR_OPTIONS;
    }

    @Override
    public void setColorOption(ColorOption colorOption) {
        if (colorOption != null) {
            // Choosing a color in one section resets the other section to its base color
            if (colorOption.getSection().equals(ColorOption.Section.BACKGROUND)) {
                this.mBackgroundColor = colorOption.getColor();
                this.mHighlightColor = BASE_HIGHLIGHT_COLOR;
            } else {
                this.mHighlightColor = colorOption.getColor();
                this.mBackgroundColor = BASE_BACKGROUND_COLOR;
            }
        }
    }

    @Override
    public boolean isColorOptionActive(ColorOption colorOption) {
        boolean active = true;
        // Only the field for the option's own section is compared; after picking the pink
        // background, the white highlight option also reports active, because the highlight was
        // reset to white. A null option is not accepted here.
        if (colorOption.getSection().equals(ColorOption.Section.BACKGROUND)) {
            if (colorOption.getColor() != this.mBackgroundColor) {
                active = false;
            }
        } else {
            if (colorOption.getColor() != this.mHighlightColor) {
                active = false;
            }

        }
        return active;
    }
}
