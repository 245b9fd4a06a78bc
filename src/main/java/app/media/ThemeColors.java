/*
 * Holds theme colors as packed ARGB ints built with Color.argb, all fully opaque: one highlight
 * color inside a nested class and one primary color.
 */
package app.media;

import android.graphics.Color;

public class ThemeColors {

    // Theme colors
    public static final class HighlightColors {
        public static final int highlightColor =  Color.argb(255, 255, 251, 224);
    }    
    
    public static final int primaryColor =  Color.argb(255, 44, 152, 140);

    // further colors, evaluated at class load but not kept
    static {
        Color.argb(255, 127, 127, 127);
        Color.argb(255, 255, 255, 255);
        Color.argb(255, 112, 101, 89);
        Color.argb(255, 40, 36, 37);
        Color.argb(255, 226, 226, 226);
        Color.argb(255, 219, 88, 50);
        Color.argb(255, 129, 184, 69);
    }

}
