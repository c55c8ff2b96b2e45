/*
 * Creates one instance of each of the four styles in a fixed order (Default, Aboriginal, Optical,
 * Portions) and lets each read its own keys from the same settings DataMap; a null map leaves
 * every style at its built-in colors.
 */
package com.lanvavik.watchfaces.bits.common.styles;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public abstract class BitsStyleBuilder{

    public static List<BitsStyle> createAllStyles(DataMap styleSettings){

            List<BitsStyle> styleList = new ArrayList<BitsStyle>();

            styleList.add(new BitsStyleDefault());

            styleList.add(new BitsStyleAboriginal());

            styleList.add(new BitsStyleOptical());

            // Inactive placeholder style
            styleList.add(new BitsStylePortions());

            for(BitsStyle style : styleList){
                style.configureWithModel(styleSettings);
            }

            return styleList;
    }
}
