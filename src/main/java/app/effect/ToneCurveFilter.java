/*
 * Maps each frame's colours through a tone curve image. Red, green and blue each look up their own
 * value along the curve texture's row at y 0.0 and take that texture's matching channel. The curve
 * image is decoded from resources and uploaded once, lazily, during the first frames. After that,
 * each frame binds the curve to slot 1 and the input layer to slot 0 and draws a full-screen quad.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class ToneCurveFilter extends BaseEffect {

    ShaderProgram program = null;
    
    
    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;

    FrameRenderer curveTexture = null;

    Bitmap curveBitmap = null;
    /**
     * Cleared only when uploadBitmap reports success. Until then, each frame retries the upload
     * with the bitmap already decoded.
     */
    boolean loadCurve = true;

    public ToneCurveFilter() {
        quad = new ScaleParams(2.0f, 2.0f);
        
        // For example, a pixel with green 0.5 becomes the curve texture's green value at x 0.5.
        // Alpha is left as it was.
        program = new ShaderProgram("",
                        "uniform sampler2D hltex1;\n" +
                                "uniform sampler2D hltex2;\n" +
                           		"void main(){\n" +
                        		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                           		"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        		"textureColor = texture2D(hl_images[0], uv);\n" +
                                "float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n" +
                                "float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n" +
                                "float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n" +
                                "gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" +
                                "}\n"
                        );


        curveTexture = new FrameRenderer();
        new FrameRenderer();
        

        loadCurve = true;
    }


    /**
     * 根据时间，生成这一帧
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        program.beginDraw();
        if (loadCurve ) {
            if (curveBitmap == null)  {
                curveBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.tonecurve256);

            }
            if(curveTexture.uploadBitmap(curveBitmap, false))
            {
                loadCurve =false;

                // Released once the texture holds the data, so the decoded image does not stay in
                // memory and later frames skip the upload.
                if (!curveBitmap.isRecycled()) {
                    curveBitmap.recycle();
                    curveBitmap = null;
                }
            }
        }
        
        program.setDuration(duration);
        program.setTime(time);

        // Slot 1 is the curve that the shader reads as hl_images[1]; slot 0 is the frame being
        // filtered.
        program.bindTexture(1, curveTexture);
        program.bindTexture(0, layers[0]);
        quad.draw();
        program.endDraw();
    }

    /**
     * 指定时间使用者、观察者对象改变的参数名和值
     */
    @Override
    public void applyParams(String name, String value) {
    	
    }
}
