/*
 * Pen whose Paint gets a normal blur mask filter of radius 8 after the base setup, softening
 * stroke edges; toString lists renderer, drawn state, size and style.
 */
package app.pen;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class BlurPen extends BasePen {

    private MaskFilter blurFilter;

    public BlurPen(int size,int color,Paint.Style style) {
        super(size,color,style);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurFilter);
    }

    public String toString(){
        return "type:blurPen: \t"
                +"shap: "+renderer+"\t"
                +"hasDraw: "+isDrawn()+"\t"
                +"size: "+size+"\t"
                +"style:"+style;
    }
}
