package com.lanvavik.watchfaces.bits.common.styles;

import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * An interface to model distinct rendering styles for a given family
 * of watch faces.
 * <p/>
 *  Styles can be instantiated and configured with a DataMap.
 *
 */
public interface BitsStyle{

    void setColorOption(ColorOption colorOption);
    boolean isColorOptionActive(ColorOption colorOption);
    List<ColorOption> getColorOptions();
    int getHighlightColor();

    int getDisplayNameResource();

    int getPreviewImageResource();

    BitsStyleType getStyleType();
    int getBackgroundColor();

    boolean isActive();

    // Reads the style's settings from, or writes them to, a DataMap
    void configureWithModel(DataMap model);
    /**
     * Each style writes its own prefixed keys, so all styles can share one DataMap without
     * overwriting each other.
     */
    void mergeToModel(DataMap model);

}
