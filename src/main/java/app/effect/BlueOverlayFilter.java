/*
 * Shifts each frame toward a fixed pale blue. The shader keeps 80% of the source color and adds a
 * third of a constant color, and the result is drawn over a 2x2 mesh on every progress call.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class BlueOverlayFilter extends BaseEffect{

    /**
     * For a black pixel the output is (136, 177, 255)/255/3, about (0.18, 0.23, 0.33). Alpha also
     * gets 0.8*a + 0.33, so an opaque pixel sums past 1.
     */
    private String fragmentShader = "void main(){\n"
            + "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
            + "\tvec4 originColor = texture2D(hl_images[0], uv);\n"
            + "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n"
            + "\tto_add = to_add / 255.0;\n"
            + "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"
            + "}\n";

    ShaderProgram effectShader = null;
    ScaleParams mesh = null;

    public BlueOverlayFilter() {
        mesh = new ScaleParams(2f, 2f);
        effectShader = new ShaderProgram("", fragmentShader);
        FrameRenderer ft1 = new FrameRenderer();


        FrameRenderer ft2 = new FrameRenderer();

    }

    @Override
    public void applyParams(String key, String value) {
    }

    @Override
    protected void onProgress(float percent) {
        effectShader.beginDraw();
        effectShader.setDuration(duration);
        effectShader.setTime(percent);
        effectShader.bindTexture(0, layers[0]);
        mesh.draw();
        effectShader.endDraw();
    }
}
