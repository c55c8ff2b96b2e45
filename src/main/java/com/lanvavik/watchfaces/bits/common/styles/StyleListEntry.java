package com.lanvavik.watchfaces.bits.common.styles;

/**
 * Pairs a style with one of its color options.
 *
 */
public class StyleListEntry{
    private final ColorOption mColorOption;
    private final BitsStyle mStyle;

    public ColorOption getColorOption(){
        return mColorOption;
    }

    public BitsStyle getStyle(){
        return mStyle;
    }

    /**
     * Neither argument is checked, so a null style or option is stored as given.
     */
    public StyleListEntry(BitsStyle style, ColorOption colorOption){
        mColorOption = colorOption;
        mStyle = style;
    }
}
