/*
 * Pen that keeps the base Paint as set up, with round joins and caps, dithering and anti-aliasing
 * but no mask filter; toString summarises its state.
 */
package app.pen;

import android.graphics.Paint;

public class PlainPen  extends BasePen{
    public PlainPen(int size,int color,Paint.Style style){
        super(size,color,style);
    }

    public String toString(){
        return "\tplainPen: \t"
                +"shap: "+renderer+"\t"
                +"hasDraw: "+isDrawn()+"\t"
                +"size: "+size+"\t"
                +"style:"+style;
    }
}
