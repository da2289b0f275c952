/*
 * Holds shared drawing constants: three proportional fonts fetched once when the class loads, and
 * coordinate tables stored as int arrays, with each pair written as a two-element array. Nothing
 * is computed at run time. The final modifier fixes only each array reference, so code that writes
 * an element changes that value for every reader.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Font;

/**
 * Fonts and fixed screen coordinates used by the user interface.
 */
public final class ScreenLayout {
    /**
     * Font.getFont may return the nearest font the device offers, so measured text widths can
     * differ between handsets.
     */
    public static final Font fontPlain  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontBold   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontLarge  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public static final int[] sliderBounds = new int[] { 22, 71 };

    /**
     * Twenty-one entries that rise without a drop from 0 to 220; easeOutCurve also has twenty-one
     * entries and ends at 220 but starts at 25, so one index fits both arrays.
     */
    public static final int[] easeInCurve = new int[] { 0, 2, 6, 13, 23, 34, 48, 62, 77, 94, 110, 126, 143, 158, 172, 186, 197, 207, 214, 218, 220 };
    public static final int[] easeOutCurve = new int[] { 25, 44, 62, 79, 95, 110, 124, 138, 150, 161, 171, 181, 189, 196, 202, 208, 212, 215, 218, 219, 220 };
    public static final int[] trackPointsA = new int[] { 25, 92, 158 };
    public static final int[] trackPointsB = new int[] { 86, 37 };

    public static final int[][] cornerPoints = new int[][] { { 48, 58 }, { 92, 60 } };
    public static final int[] cursorOrigin = new int[] { 3, 47 };
    public static final int[] cursorTarget = new int[] { 153, 58 };

    /**
     * Twelve points whose x values rise from 16 to 105.
     */
    public static final int[][] graphPointsA = new int[][] {
        { 16, 101 }, { 25, 89 }, { 35, 94 }, { 39, 82 }, { 49, 86 }, { 58, 80 },
        { 67, 69 }, { 77, 73 }, { 81, 62 }, { 91, 66 }, { 95, 54 }, { 105, 58 }
    };

    /**
     * Each step adds 14 to x and takes 7 from y, except the step from the second to the third
     * point, which is twice that.
     */
    public static final int[][] graphPointsB = new int[][] {
        { 59, 118 }, { 73, 111 }, { 101, 97 }, { 115, 90 }, { 129, 83 }
    };

    public static final int[] labelOrigin = new int[] { 23, 59 };
    public static final int[] labelSize = new int[] { 46, 45 };
    /**
     * Six x values 22 apart; rowYs holds six y values 10 apart.
     */
    public static final int[] columnXs = new int[] { 87, 109, 131, 153, 175, 197 };
    public static final int[] rowYs = new int[] { 17, 27, 37, 47, 57, 67 };
    public static final int[] buttonOrigin = new int[] { 86, 106 };
    /**
     * Three x values and five y values, each spaced 20 apart.
     */
    public static final int[] iconXs = new int[] { 75, 95, 115 };
    public static final int[] iconYs = new int[] { 46, 66, 86, 106, 126 };
    public static final int[] titleOrigin = new int[] { 74, 28 };
    public static final int[] footerOrigin = new int[] { 60, 132 };

    public static final int[][] leftPanelPoints = new int[][] { { 144, 40 }, { 144, 75 } };
    public static final int[][] rightPanelPoints = new int[][] { { 31, 168 }, { 129, 168 } };
    public static final int[][] outlinePoints = new int[][] {
        { 120, 80 }, { 120, 121 }, { 78, 150 }, { 161, 150 }
    };
}
