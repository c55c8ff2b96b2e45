/*
 * Maps a color option's id to the drawable shown as its preview in the wear picker, with separate
 * tables for round and square screens and a fixed fallback for ids that neither table holds. The
 * static initializer fills both tables once at class load, and after that getPreviewImage only
 * reads them. getPreviewImage picks a table from the shape flag, looks up the option's id and
 * falls back when the id is absent.
 */
package com.lanvavik.watchfaces.bits.config;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.styles.ColorOption;

import java.util.HashMap;
import java.util.Map;

public class BitsWearableStyleDecorator {

    /**
     * Keys are color option view ids and values are drawable ids; this table holds 30 pairs in
     * four groups: utilitarian accents, utilitarian backgrounds, optical and aboriginal.
     */
    private static final Map<Integer, Integer> SQUARE_PREVIEWS;
    /**
     * Holds exactly the same 30 pairs as SQUARE_PREVIEWS, so at present the shape flag chooses
     * between equal tables; an option added to one should also go into the other so both shapes
     * show a preview.
     */
    private static final Map<Integer, Integer> ROUND_PREVIEWS;

    /**
     * Returned for an unknown option id on a square screen; both fallback constants name the same
     * drawable, the white utilitarian accent preview.
     */
    private static final Integer FALLBACK_PREVIEW_SQUARE = R.drawable.preview_bits_utilitarian_accent_white;
    private static final Integer FALLBACK_PREVIEW_ROUND = R.drawable.preview_bits_utilitarian_accent_white;

    static {

        // The 12 is only an initial capacity; with 30 entries the HashMap resizes while this block
        // runs, which happens once at class load.
        SQUARE_PREVIEWS = new HashMap<>(12);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_white, R.drawable.preview_bits_utilitarian_accent_white);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_blue, R.drawable.preview_bits_utilitarian_accent_blue);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_red, R.drawable.preview_bits_utilitarian_accent_red);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_pink, R.drawable.preview_bits_utilitarian_accent_pink);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_teal, R.drawable.preview_bits_utilitarian_accent_teal);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_yellow, R.drawable.preview_bits_utilitarian_accent_yellow);

        // Background options use the background preview drawables, so each background id points to
        // a different image than the accent id of the same color.
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_gray, R.drawable.preview_bits_utilitarian_background_gray);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_blue, R.drawable.preview_bits_utilitarian_background_blue);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_orange, R.drawable.preview_bits_utilitarian_background_orange);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_yellow, R.drawable.preview_bits_utilitarian_background_yellow);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_pink, R.drawable.preview_bits_utilitarian_background_pink);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_purple, R.drawable.preview_bits_utilitarian_background_purple);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_red, R.drawable.preview_bits_utilitarian_background_red);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_teal, R.drawable.preview_bits_utilitarian_background_teal);

        // Optical and aboriginal options each map to one preview per color, and the round table
        // below reuses the same drawables unchanged.
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_white, R.drawable.preview_bits_optical_white);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_blue, R.drawable.preview_bits_optical_blue);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_pink, R.drawable.preview_bits_optical_pink);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_teal, R.drawable.preview_bits_optical_teal);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_yellow, R.drawable.preview_bits_optical_yellow);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_red, R.drawable.preview_bits_optical_red);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_purple, R.drawable.preview_bits_optical_purple);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_orange, R.drawable.preview_bits_optical_orange);

        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_clouds, R.drawable.preview_bits_aboriginal_clouds);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_earth, R.drawable.preview_bits_aboriginal_earth);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_forest, R.drawable.preview_bits_aboriginal_forest);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_midnight, R.drawable.preview_bits_aboriginal_midnight);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_rose, R.drawable.preview_bits_aboriginal_rose);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sand, R.drawable.preview_bits_aboriginal_sand);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sky, R.drawable.preview_bits_aboriginal_sky);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sun, R.drawable.preview_bits_aboriginal_sun);

        // Filled in the same order with the same pairs as the square table, so any id found in one
        // is also found in the other.
        ROUND_PREVIEWS = new HashMap<>(12);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_white, R.drawable.preview_bits_utilitarian_accent_white);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_blue, R.drawable.preview_bits_utilitarian_accent_blue);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_red, R.drawable.preview_bits_utilitarian_accent_red);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_pink, R.drawable.preview_bits_utilitarian_accent_pink);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_teal, R.drawable.preview_bits_utilitarian_accent_teal);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_yellow, R.drawable.preview_bits_utilitarian_accent_yellow);

        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_gray, R.drawable.preview_bits_utilitarian_background_gray);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_blue, R.drawable.preview_bits_utilitarian_background_blue);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_orange, R.drawable.preview_bits_utilitarian_background_orange);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_yellow, R.drawable.preview_bits_utilitarian_background_yellow);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_pink, R.drawable.preview_bits_utilitarian_background_pink);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_purple, R.drawable.preview_bits_utilitarian_background_purple);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_red, R.drawable.preview_bits_utilitarian_background_red);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_teal, R.drawable.preview_bits_utilitarian_background_teal);

        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_white, R.drawable.preview_bits_optical_white);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_blue, R.drawable.preview_bits_optical_blue);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_pink, R.drawable.preview_bits_optical_pink);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_teal, R.drawable.preview_bits_optical_teal);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_yellow, R.drawable.preview_bits_optical_yellow);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_red, R.drawable.preview_bits_optical_red);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_purple, R.drawable.preview_bits_optical_purple);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_orange, R.drawable.preview_bits_optical_orange);

        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_clouds, R.drawable.preview_bits_aboriginal_clouds);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_earth, R.drawable.preview_bits_aboriginal_earth);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_forest, R.drawable.preview_bits_aboriginal_forest);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_midnight, R.drawable.preview_bits_aboriginal_midnight);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_rose, R.drawable.preview_bits_aboriginal_rose);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sand, R.drawable.preview_bits_aboriginal_sand);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sky, R.drawable.preview_bits_aboriginal_sky);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sun, R.drawable.preview_bits_aboriginal_sun);
    }

    /**
     * Returns an int drawable id; the Integer taken from the map or a fallback is auto-unboxed,
     * and it cannot be null here because every stored value and both fallbacks are resource ids.
     */
    public static int getPreviewImage(ColorOption colorOption, boolean isViewRound) {

        Map<Integer, Integer> imageMap;
        if(isViewRound) {
            imageMap = ROUND_PREVIEWS;
        }
        else {
            imageMap = SQUARE_PREVIEWS;
        }

        // Boxed to an Integer so it compares by value with the map keys; for example, the optical
        // red option's id finds preview_bits_optical_red in either table.
        Integer colorOptionId = colorOption.getColorOptionId();
        // Any id not put into the tables above takes the fallback instead of getting null from
        // get, which would fail when unboxed to int.
        if (!imageMap.containsKey(colorOptionId)) {
            // Both branches give the same drawable at present, because the two fallback constants
            // are equal.
            return (isViewRound) ? FALLBACK_PREVIEW_ROUND : FALLBACK_PREVIEW_SQUARE;
        } else {
            return imageMap.get(colorOptionId);
        }

    }
}
