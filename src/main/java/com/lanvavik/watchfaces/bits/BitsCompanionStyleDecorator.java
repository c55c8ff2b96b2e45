/*
 * Maps a selected colour option to the drawable shown as its preview, with separate tables for
 * square and round screens. Two static initialisers fill the maps once, each from colour-option
 * resource ids to preview drawable ids, and both maps use the same keys across the utilitarian,
 * optical and aboriginal groups. getPreviewImage picks a table by screen shape and looks up the
 * option's id, using a fixed utilitarian white preview when the id is absent. Nothing in the class
 * changes either map after class initialisation.
 */
package com.lanvavik.watchfaces.bits;

import com.lanvavik.watchfaces.bits.common.styles.ColorOption;

import java.util.HashMap;
import java.util.Map;

public class BitsCompanionStyleDecorator {


    /**
     * Fallbacks used when an option id has no entry; each is the same drawable the utilitarian
     * white accent maps to for its shape.
     */
    private static final Integer FALLBACK_PREVIEW_SQUARE = R.drawable.preview_bits_utilitarian_white_square;
    private static final Integer FALLBACK_PREVIEW_ROUND = R.drawable.preview_bits_utilitarian_white_round;

    /**
     * Keyed by R.id values of the colour options, with R.drawable values as entries;
     * SQUARE_PREVIEWS is for square screens and ROUND_PREVIEWS for round screens.
     */
    private static final Map<Integer, Integer> SQUARE_PREVIEWS;
    private static final Map<Integer, Integer> ROUND_PREVIEWS;

    static {
        // Filled once at class load. The 12 passed here is only an initial capacity hint, and
        // HashMap grows as the following puts add more entries.
        SQUARE_PREVIEWS = new HashMap<>(12);

        // Utilitarian entries cover both accent-colour options and background-colour options, each
        // mapped to its own square preview.
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_white,
                R.drawable.preview_bits_utilitarian_white_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_blue,
                R.drawable.preview_bits_utilitarian_blue_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_red,
                R.drawable.preview_bits_utilitarian_red_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_pink,
                R.drawable.preview_bits_utilitarian_pink_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_teal,
                R.drawable.preview_bits_utilitarian_teal_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_accent_yellow,
                R.drawable.preview_bits_utilitarian_yellow_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_gray,
                R.drawable.preview_bits_utilitarian_bg_gray_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_blue,
                R.drawable.preview_bits_utilitarian_bg_blue_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_orange,
                R.drawable.preview_bits_utilitarian_bg_orange_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_yellow,
                R.drawable.preview_bits_utilitarian_bg_yellow_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_pink,
                R.drawable.preview_bits_utilitarian_bg_pink_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_purple,
                R.drawable.preview_bits_utilitarian_bg_purple_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_red,
                R.drawable.preview_bits_utilitarian_bg_red_square);
        SQUARE_PREVIEWS.put(R.id.color_option_utilitarian_bg_teal,
                R.drawable.preview_bits_utilitarian_bg_teal_square);

        // Optical options have only accent colours, with one square preview each.
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_white,
                R.drawable.preview_bits_optical_white_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_blue,
                R.drawable.preview_bits_optical_blue_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_pink,
                R.drawable.preview_bits_optical_pink_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_teal,
                R.drawable.preview_bits_optical_teal_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_yellow,
                R.drawable.preview_bits_optical_yellow_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_red,
                R.drawable.preview_bits_optical_red_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_purple,
                R.drawable.preview_bits_optical_purple_square);
        SQUARE_PREVIEWS.put(R.id.color_option_optical_accent_orange,
                R.drawable.preview_bits_optical_orange_square);

        // Aboriginal accent options are named after themes rather than plain colours and map to
        // their square previews the same way.
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_clouds,
                R.drawable.preview_bits_aboriginal_clouds_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_earth,
                R.drawable.preview_bits_aboriginal_earth_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_forest,
                R.drawable.preview_bits_aboriginal_forest_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_midnight,
                R.drawable.preview_bits_aboriginal_midnight_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_rose,
                R.drawable.preview_bits_aboriginal_rose_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sand,
                R.drawable.preview_bits_aboriginal_sand_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sky,
                R.drawable.preview_bits_aboriginal_sky_square);
        SQUARE_PREVIEWS.put(R.id.color_option_aboriginal_accent_sun,
                R.drawable.preview_bits_aboriginal_sun_square);

    }

    static {
        // Mirrors the square table key for key; only the drawable suffix differs, so an id added
        // to one table should also be added to the other or the fallback will appear for only one
        // shape.
        ROUND_PREVIEWS = new HashMap<>(12);

        // Utilitarian accent and background options, round variants.
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_white,
                R.drawable.preview_bits_utilitarian_white_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_blue,
                R.drawable.preview_bits_utilitarian_blue_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_red,
                R.drawable.preview_bits_utilitarian_red_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_pink,
                R.drawable.preview_bits_utilitarian_pink_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_teal,
                R.drawable.preview_bits_utilitarian_teal_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_accent_yellow,
                R.drawable.preview_bits_utilitarian_yellow_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_gray,
                R.drawable.preview_bits_utilitarian_bg_gray_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_blue,
                R.drawable.preview_bits_utilitarian_bg_blue_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_orange,
                R.drawable.preview_bits_utilitarian_bg_orange_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_yellow,
                R.drawable.preview_bits_utilitarian_bg_yellow_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_pink,
                R.drawable.preview_bits_utilitarian_bg_pink_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_purple,
                R.drawable.preview_bits_utilitarian_bg_purple_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_red,
                R.drawable.preview_bits_utilitarian_bg_red_round);
        ROUND_PREVIEWS.put(R.id.color_option_utilitarian_bg_teal,
                R.drawable.preview_bits_utilitarian_bg_teal_round);

        // Optical accent options, round variants.
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_white,
                R.drawable.preview_bits_optical_white_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_blue,
                R.drawable.preview_bits_optical_blue_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_pink,
                R.drawable.preview_bits_optical_pink_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_teal,
                R.drawable.preview_bits_optical_teal_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_yellow,
                R.drawable.preview_bits_optical_yellow_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_red,
                R.drawable.preview_bits_optical_red_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_purple,
                R.drawable.preview_bits_optical_purple_round);
        ROUND_PREVIEWS.put(R.id.color_option_optical_accent_orange,
                R.drawable.preview_bits_optical_orange_round);

        // Aboriginal accent options, round variants.
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_clouds,
                R.drawable.preview_bits_aboriginal_clouds_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_earth,
                R.drawable.preview_bits_aboriginal_earth_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_forest,
                R.drawable.preview_bits_aboriginal_forest_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_midnight,
                R.drawable.preview_bits_aboriginal_midnight_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_rose,
                R.drawable.preview_bits_aboriginal_rose_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sand,
                R.drawable.preview_bits_aboriginal_sand_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sky,
                R.drawable.preview_bits_aboriginal_sky_round);
        ROUND_PREVIEWS.put(R.id.color_option_aboriginal_accent_sun,
                R.drawable.preview_bits_aboriginal_sun_round);

    }


    /**
     * Returns a drawable resource id for the option's preview, never failing for an unknown option
     * because the fallback covers it; a null colorOption throws NullPointerException when its id
     * is read.
     */
    public static int getPreviewImage(ColorOption colorOption, boolean round) {
        // The round flag alone selects the table, so a square screen never receives a round
        // drawable and the reverse.
        Map<Integer, Integer> map = (round ? ROUND_PREVIEWS : SQUARE_PREVIEWS);
        // The int id is boxed to an Integer for the map lookups, so it matches keys stored from
        // the same R.id constants.
        int id = colorOption.getColorOptionId();
        // Example: round is true and the id is R.id.color_option_optical_accent_red, so the result
        // is R.drawable.preview_bits_optical_red_round. With round false and an id missing from
        // SQUARE_PREVIEWS, the result is FALLBACK_PREVIEW_SQUARE, the utilitarian white square
        // preview. The containsKey check keeps an absent key from producing a null that would fail
        // when unboxed to int.
        return (map.containsKey(id) ? map.get(id) : (round ? FALLBACK_PREVIEW_ROUND : FALLBACK_PREVIEW_SQUARE));
    }


}
