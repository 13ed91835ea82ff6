/*
 * Holds screen metrics and density-scaled sizes as mutable statics that the UI code reads.
 * setScreenResolution fills them; before it runs, the screen fields and the scale are 0, so
 * scaleSPtoDIP returns 0.
 */
package com.melneren.brochure.auris.sb;

public final class Constants {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenDPI = 0;
    private static float scale = 0;

    public static int padding = 10;
    public static int toyotaLogoX = 0;
    public static int toyotaLogoReservedAreaStartX = 0;
    public static int toyotaLogoWidth = 0;

    public final static int CROSSFADE_DURATION_MS = 300;
    public final static int TEXT_FADE_TIME_MS = 600;

    public final static int GALLERY_CROSSFADE_DURATION_MS = 800;

    public static int textHeaderTitleSize = 25;
    public static int textHeaderSubtitleSize = 15;
    public static int textControlsSize = 15;
    public static int textBrochureSize = 15;
    public static int outlineSize = 50;


    public static void setScreenResolution(int width, int height, int dpiScreen){
        screenWidth = width;
        screenHeight = height;
        screenDPI = dpiScreen;
        // Density factor relative to 160 dpi, e.g. 320 dpi gives 2.0, turning padding 10 into 20;
        // values scale in place, so a second call scales them again.
        scale = (float)screenDPI / 160f;
        padding = (int)((float)padding * scale);

        textHeaderTitleSize = (int)((float)textHeaderTitleSize * scale);
        textHeaderSubtitleSize = (int)((float)textHeaderSubtitleSize * scale);
        textControlsSize = (int)((float)textControlsSize * scale);
        textBrochureSize = (int)((float)textBrochureSize * scale);
        outlineSize = (int)((float)outlineSize * scale);

        // The logo area takes a fifteenth of the width at the right edge, e.g. 1920 gives width
        // 128 starting at x 1792.
        toyotaLogoWidth = screenWidth / 15;
        toyotaLogoReservedAreaStartX = screenWidth - toyotaLogoWidth;
    }

    public static int scaleSPtoDIP(int spPixelSize){
        return (int)(((float)spPixelSize) * scale);
    }
}
