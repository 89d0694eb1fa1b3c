/*
 * Keys and default values for the caption settings that CaptionHelper reads from shared
 * preferences. The int codes for font and size must match the switch cases in CaptionHelper, and
 * the style names are compared there without regard to case.
 */
package com.callerix.now.captions;

import android.graphics.Color;

/**
 * Preference keys and default values for closed captions.
 */
public final class ClosedCaptionConstants {
    public static final String CAPTION_COLOR_KEY = "Color";
    public static final String CAPTION_FONT_KEY = "Font";
    public static final String CAPTION_SIZE_KEY = "Size";
    public static final String CAPTION_TEXT_STYLE_KEY = "Text Style";
    public static final String CAPTION_BG_COLOR_KEY = "Background Color";
    public static final String CAPTION_BG_OPACITY_KEY = "Background Opacity";
    public static final String CAPTION_WINDOW_COLOR_KEY = "Window Color";
    public static final String CAPTION_WINDOW_OPACITY_KEY = "Window Opacity";
    /**
     * A boolean key; when it is missing, CaptionHelper treats captions as off and drops every
     * incoming packet.
     */
    public static final String CAPTION_ACTIVE_KEY = "Captions";
    public static final String CAPTION_LANG_KEY = "Language";
    public static final String CAPTION_TEXT_OPACITY_KEY = "Text Opacity";

    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    public static final int DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    /**
     * Font codes run from 0 to 3: default, sans serif, serif and monospace.
     */
    public static final int DEFAULT_FONT = 0;
    public static final int DEFAULT_FONT_RATE = 100;
    /**
     * Size codes are 0, 1 and 2, and getFontRate maps them to rates of 50, 100 and 200.
     */
    public static final int DEFAULT_TEXT_SIZE = 1;
    /**
     * None matches no style constant, so it falls through to resetting the edge effect.
     */
    public static final String DEFAULT_TEXT_STYLE = "None";
    public static final int DEFAULT_OPACITY = 255;
    public static final String DEFAULT_LANG = "English";
    public static final String UNIFORM_STYLE = "Uniform";
    public static final String RAISED_STYLE = "Raised";
    public static final String DEPRESSED_STYLE = "Depressed";
    public static final String SHADOW_STYLE = "Dropshadow";
    public static final int LARGE_TEXT_SIZE = 2;
    public static final int SMALL_TEXT_SIZE = 0;
    /**
     * Used as the default opacity for text, window and background whenever no value is stored.
     */
    public static final int MAX_OPACITY = 255;
    public static final int SANSSERIF_FONT = 1;
    public static final int SERIF_FONT = 2;
    public static final int MONOSPACED_FONT = 3;

    /**
     * Private so the class is only a holder for its constants and cannot be created.
     */
    private ClosedCaptionConstants() {}
}
