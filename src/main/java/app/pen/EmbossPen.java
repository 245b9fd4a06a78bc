/*
 * Pen whose Paint gets an emboss mask filter after the base setup, so strokes look raised;
 * toString lists renderer, drawn state, size and style.
 */
package app.pen;

import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class EmbossPen extends BasePen {
    private MaskFilter embossFilter;

    public EmbossPen(int size, int color, Paint.Style style) {
        super(size, color, style);
        // Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5.
        float[] directions = new float[]{1, 1, 1};
        float light = 0.4f;
        float specular = 6;
        float blur = 3.5f;
        embossFilter = new EmbossMaskFilter(directions, light, specular, blur);
        paint.setMaskFilter(embossFilter);
    }

    public String toString(){
        return "\tEmboss: \t"
                +"shap: "+renderer +"\t"
                +"hasDraw: "+isDrawn()+"\t"
                +"size: "+size+"\t"
                +"style:"+style;
    }

}
