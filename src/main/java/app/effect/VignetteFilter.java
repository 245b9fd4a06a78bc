/*
 * Darkens each frame toward its edges. The shader measures each fragment's distance from a centre
 * at half of target_fix and blends the colour toward black by a smooth factor. onProgress binds
 * the input layer to slot 0 and draws a full-screen quad; no other textures are used.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class VignetteFilter extends BaseEffect {

    ShaderProgram program = null;
    
    
    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;

    public VignetteFilter() {
        quad = new ScaleParams(2.0f, 2.0f);
        
        // The fade runs between 0.15 and 0.4 times the sum of target_fix's components. With
        // target_fix (1,1) that is 0.3 to 0.8: fragments nearer the centre than 0.3 are unchanged,
        // and a corner about 0.71 away is blended roughly 91% toward black. Alpha is copied
        // unchanged.
        program = new ShaderProgram("",
                        "uniform sampler2D hltex1;\n" +
                                "uniform sampler2D hltex2;\n" +
                           		"void main(){\n" +
                        		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                           		"vec4 color = vec4(1, 1, 1, 1);\n" +
                        		"color = texture2D(hl_images[0], uv);\n" +
                                "float d = distance(hlf_texcoord, vec2(0.5*target_fix.x,0.5*target_fix.y));\n" +
                                "float percent = smoothstep(0.15*(target_fix.x + target_fix.y), 0.4*(target_fix.x + target_fix.y), d);\n" +
                                "gl_FragColor.rgb = vec3(mix(color.r,0.0,percent), mix(color.g,0.0,percent),mix(color.b,0.0,percent));\n" +
                                "gl_FragColor.a = color.a;\n" +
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
        // The texture binding and quad draw must sit between beginDraw and endDraw, in the same
        // drawing pass.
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
