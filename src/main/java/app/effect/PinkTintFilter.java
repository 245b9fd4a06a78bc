/*
 * Tints one layer pink by scaling the source color and adding a fixed color, drawn as a
 * full-screen quad with the layer bound to slot 0.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class PinkTintFilter extends BaseEffect{

    ShaderProgram program = null;
    ScaleParams quad = null;

    public PinkTintFilter(){
        super();

        this.quad = new ScaleParams(2.0f, 2.0f);

        String vertex_shader = "";

        // Each channel is 0.8 of the source plus a quarter of the tint, which normalises to about
        // (1.0, 0.78, 0.87). Example: black becomes about (0.25, 0.19, 0.22).
        String fragment_shader = ""
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 originColor = texture2D(hl_images[0], uv);\n"
                + "vec4 to_add = vec4(255.0, 198.0, 223.0, 255.0)\n"
                + ";to_add = to_add / 255.0;\n"
                + "gl_FragColor = originColor * 0.8 + to_add / 4.0;\n"
                + "}";

        program = new ShaderProgram(vertex_shader, fragment_shader);
        new FrameRenderer();
        new FrameRenderer();
    }

    @Override
    protected void onProgress(float currentTime) {
        program.beginDraw();

        program.setDuration(duration);
        program.setTime(currentTime);

        program.bindTexture(0, layers[0]);

        quad.draw();

        program.endDraw();

    }

    @Override
    public void applyParams(String name, String content) {
        // No adjustable parameters
    }

}
