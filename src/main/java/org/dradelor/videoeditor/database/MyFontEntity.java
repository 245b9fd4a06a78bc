package org.dradelor.videoeditor.database;

import android.graphics.Typeface;

/**
 * A loaded font: the typeface and the name it is listed under.
 */
public class MyFontEntity {
    public Typeface typeface;
    public String fontName;

    public MyFontEntity(Typeface typeface, String fontName) {
        this.typeface = typeface;
        this.fontName = fontName;
    }
}
