package com.drarobex.notes.ui.splashscreen;

/**
 * Resource ids for the splash pages. The three arrays are read in parallel by page index, so they
 * must keep the same length and order.
 */
public class SplashScreenConstants {

    // Drawable resource ids of the splash pages.
    public static final int[] PARALLAX_IMAGES = {
            2131231883, 2131231884,
            2131231885, 2131231886
    };

    // String resource ids of the page sub texts.
    private static final int SCREEN_SUB_TEXT_1 = 2131952062;
    /**
     * Entry i here pairs with entry i of PARALLAX_IMAGES and PARALLAX_BOTTOM_TEXTS.
     */
    private static final int SCREENT_SUB_TEXT_2 = 2131952063;
    private static final int SCREENT_SUB_TEXT_3 = 2131952064;
    private static final int SCREENT_SUB_TEXT_4 = 2131952065;

    public static final int[] PARALLAX_SUBTEXTS = {
            SCREEN_SUB_TEXT_1, SCREENT_SUB_TEXT_2,
            SCREENT_SUB_TEXT_3, SCREENT_SUB_TEXT_4
    };

    // String resource ids of the page bottom texts.
    private static final int SCREEN_SUB_TEXT_BOTTOM_1 = 2131952053;
    private static final int SCREEN_SUB_TEXT_BOTTOM_2 =  2131952054;
    private static final int SCREEN_SUB_TEXT_BOTTOM_3 = 2131952055;
    private static final int SCREEN_SUB_TEXT_BOTTOM_4 = 2131952056;

    public static final int[] PARALLAX_BOTTOM_TEXTS = {
            SCREEN_SUB_TEXT_BOTTOM_1, SCREEN_SUB_TEXT_BOTTOM_2,
            SCREEN_SUB_TEXT_BOTTOM_3, SCREEN_SUB_TEXT_BOTTOM_4
    };
}
