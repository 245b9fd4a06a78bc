/*
 * Converts each frame of the input layer to gray. The constructor builds a fragment shader and a
 * full-screen quad. onProgress then binds layer 0 to texture slot 0 and draws the quad with that
 * shader. Red, green and blue are replaced by one weighted sum of themselves, and alpha is kept.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleFilter extends BaseEffect {

    ShaderProgram program = null;
    
    
    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;

    public GrayscaleFilter() {
        quad = new ScaleParams(2.0f, 2.0f);
        
        // The shader reads hl_images[0] and dots its colour with weights that add up to 1, so pure
        // white stays white and black stays black. It then writes that single value to all three
        // colour channels.
        program = new ShaderProgram("",
                        "uniform sampler2D hltex1;\n" +
                                "uniform sampler2D hltex2;\n" +
                           		"void main(){\n" +
                        		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                           		"vec4 color = vec4(1, 1, 1, 1);\n" +
                                "vec3 color1;\n"+
                        		"color = texture2D(hl_images[0], uv);\n" +
                                "color1=color.rgb;\n"+
                                "float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n" +
                                "color.rgb=vec3(luma,luma,luma);\n" +
                                "gl_FragColor = color;\n" +
                                "}\n"
                        );

        new FrameRenderer();
        new FrameRenderer();
    }


    /**
     * 根据时间，生成这一帧
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        // The duration, time, texture binding and quad draw all have to happen between beginDraw
        // and endDraw, because they belong to the same drawing pass.
        program.beginDraw();
        program.setDuration(duration);
        program.setTime(time);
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
