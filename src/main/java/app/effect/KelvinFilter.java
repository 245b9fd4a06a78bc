/*
 * Recolours each frame through a per-channel lookup map. The shader uses each input channel value
 * as a horizontal position in a second texture and outputs that texture's matching channel. The
 * map image is decoded from app resources and uploaded lazily inside onProgress. loadMap,
 * mapBitmap and mapTexture carry the progress of that one-time upload from frame to frame. Once
 * the upload has happened, every frame binds the map to slot 1 and the input layer to slot 0, then
 * draws a full-screen quad.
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

public class KelvinFilter extends BaseEffect {

    ShaderProgram program = null;
    
    
    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;
    
    FrameRenderer mapTexture = null;
    Bitmap mapBitmap = null;

    /**
     * Stays true until uploadBitmap reports success, so a failed upload is tried again on the next
     * frame.
     */
    boolean loadMap = true;

    public KelvinFilter() {
        quad = new ScaleParams(2.0f, 2.0f);
        
        // Every lookup reads the map at height 0.5, so only one row matters. For example, an input
        // red of 0.25 becomes the map's red value at x 0.25. Alpha passes through unchanged.
        program = new ShaderProgram("",
                        "uniform sampler2D hltex1;\n" +
                                "uniform sampler2D hltex2;\n" +
                           		"void main(){\n" +
                        		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                           		"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        		"textureColor = texture2D(hl_images[0], uv);\n" +
                                "vec2 lookup;\n" +
                                "lookup.y = 0.5;\n" +
                                "lookup.x = textureColor.r;\n" +
                                "float rValue = texture2D(hl_images[1], lookup).r;\n" +
                                "lookup.x = textureColor.g;\n" +
                                "float gValue = texture2D(hl_images[1], lookup).g;\n" +
                                "lookup.x = textureColor.b;\n" +
                                "float bValue = texture2D(hl_images[1], lookup).b;\n" +
                                "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
                                "}\n"
                        );


        mapTexture = new FrameRenderer();
        

        loadMap = true;
    }


    /**
     * 根据时间，生成这一帧
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        program.beginDraw();
        if (loadMap) {
            // The decoded bitmap is kept while uploads keep failing, so the resource is decoded
            // only once instead of on every retry.
            if (mapBitmap == null) {
                mapBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.kelvin_map);
            }
            if (mapTexture.uploadBitmap(mapBitmap, false)) {
                loadMap = false;

                // After a successful upload the bitmap is no longer needed. Its pixel memory is
                // released and the reference is cleared, so later frames skip this whole block.
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }
        }
        
        program.setDuration(duration);
        program.setTime(time);
        // Slot numbers match the hl_images indices the shader samples: 1 for the map and 0 for the
        // frame being filtered.
        program.bindTexture(1, mapTexture);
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
