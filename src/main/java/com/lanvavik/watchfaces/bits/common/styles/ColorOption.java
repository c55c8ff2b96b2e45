/*
 * Holds one selectable color with no setters: its ARGB value, a display-name resource, an id
 * resource and the Section it edits. Styles compare options by getColor and route them by
 * getSection.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import android.graphics.Color;

public class ColorOption {

    public enum Section {
        BACKGROUND,
        HIGHLIGHT;
    }

    private int mDisplayNameResource = -1;
    private int mColor = Color.TRANSPARENT;
    private int mColorOptionId;
    private Section mColorSection = Section.BACKGROUND;

    public ColorOption(int titleResource, int color, int colorOptionId, Section section){
        mColor = color;
        mDisplayNameResource = titleResource;
        mColorOptionId = colorOptionId;
        mColorSection = section;
    }

    public Section getSection(){
        return mColorSection;
    }

    public int getColor(){
        return mColor;
    }

    public int getDisplayNameResource(){
        return mDisplayNameResource;
    }

    public int getColorOptionId(){
        return mColorOptionId;
    }

    public String toString(){
       // Prints section and unsigned hex color, e.g. "HIGHLIGHT ffff0000" for pure red.
       return String.format("%s %s", mColorSection.name(), Integer.toHexString(mColor));
    }
}
