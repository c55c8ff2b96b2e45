/*
 * Placeholder style that isActive reports as inactive: it has no color options, stores no
 * settings, ignores any selection, and returns white for highlight and transparent for background.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.bits.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inactive placeholder style without color options or settings.
 *
 */
public class BitsStylePortions implements BitsStyle {

    /**
     * An empty list, returned as is by getColorOptions, so callers iterating this style's options
     * find nothing to show.
     */
    List<ColorOption> mColorOptions = new ArrayList<>(0);

    @Override
    public void configureWithModel(DataMap model) {
    }

    @Override
    public void mergeToModel(DataMap model) {
    }

    @Override
    public int getDisplayNameResource() {
        return R.string.style_display_name_portions;
    }

    @Override
    public int getPreviewImageResource() {
        return R.drawable.bits_portion7_round;
    }

    @Override
    public boolean isActive() { return false; }

    @Override
    public BitsStyleType getStyleType() {
        return BitsStyleType.PORTIONS;
    }

    @Override
    public List<ColorOption> getColorOptions() {
        return mColorOptions;
    }

    @Override
    public void setColorOption(ColorOption colorOption) {

    }

    @Override
    public boolean isColorOptionActive(ColorOption colorOption) {
        // No option can be active, since the list is empty and selections are ignored.
        return false;
    }

    @Override
    public int getHighlightColor() {
        return Color.WHITE;
    }

    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
