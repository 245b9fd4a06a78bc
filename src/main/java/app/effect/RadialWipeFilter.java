/*
 * Performs a clock-style wipe between two layers. As time / duration goes from 0 to 1, the second
 * layer sweeps around the centre of the frame and replaces the first. Each frame binds the layers
 * to slots 0 and 1, passes the renderer's aspect ratio as a uniform, and draws the full-screen
 * quad with a custom vertex shader.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class RadialWipeFilter extends BaseEffect {

    ScaleParams quad = null;
    ShaderProgram program = null;

    public RadialWipeFilter() {
        super();

        quad = new ScaleParams(2.0f, 2.0f);

        // Passes the position through with z scaled by 0.001. Each axis of the texture coordinate
        // is multiplied by target_fix before it reaches the fragment shader as hlf_texcoord.
        String vertexShader = ""
                + "void main(){\n"
                + "vec4 pos=vec4(hlv_position.xyz,1);\n"
                + "pos.z*=0.001;\n"
                + "float uvx=hlv_texcoord.x*target_fix.x;\n"
                + "float uvy=hlv_texcoord.y*target_fix.y;\n"
                + "gl_Position=pos;\n"
                + "hlf_texcoord=vec2(uvx,uvy);\n"
                + "}\n";
        // The pixel's angle around the centre, mapped to 0..1, is compared with progress time /
        // duration. The factor 144 turns a slice of 1/144 of a turn into a soft edge. Example: at
        // progress 0.5, an angle of 0.5 gives (0.5 + 0.0069 - 0.5) * 144 = 1.0, so the first layer
        // shows. An angle of 0.49 gives about -0.44, so the second layer shows.
        String fragmentShader = ""
                + "uniform float aspect;"
                + "void main(){\n"
                + "    vec2 uv = hlf_texcoord;\n"

                + "    //用位移后的纹理坐标计算相应的角度\n"
                + "    vec2 tex = uv;\n"
                + "    tex = tex - 0.5;\n"
                + "    if(aspect < 1.0)\n"
                + "        tex.x = tex.x * aspect;\n"
                + "    else\n"
                + "        tex.y = tex.y / aspect;\n"

                + "    //对角度进行变换，旋转180度\n"
                + "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
                + "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"

                + "    //计算相应的角度\n"
                + "    float pix_angle = atan(tex.x, tex.y);\n"
                + "    //将角度-pi~pi映射到0~1\n"
                + "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"
                + "    //渐变偏移量\n"
                + "    float fade_offset = time / duration;\n"
                + "    //effect\n"
                + "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
                + "    //effect scale\n"
                + "    effect_start = effect_start * 144.0;\n"
                + "    //hl_images[0], hl_iamges[1] sample\n"
                + "    vec4 color1 = texture2D(hl_images[0], uv);\n"
                + "    vec4 color2 = texture2D(hl_images[1], uv);\n"
                + "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
                + "    if(effect_start <= 0.0)\n"
                + "        color = color2;\n"
                + "    else if(effect_start >= 1.0)\n"
                + "        color = color1;\n"
                + "    else\n"
                + "        color = mix(color2, color1, effect_start);\n"
                + "    gl_FragColor = color;\n"
                + "}\n";

        program = new ShaderProgram(vertexShader, fragmentShader);
        new FrameRenderer();
    }

    @Override
    protected void onProgress(float currentTime) {
        program.beginDraw();

        program.setDuration(duration);
        program.setTime(currentTime);

        program.bindTexture(0, layers[0]);
        program.bindTexture(1, layers[1]);
        // aspect scales the centred coordinates so that angles are measured as on a square. Below
        // 1 the x axis is scaled; otherwise y is divided.
        program.setFloatUniform("aspect", FxRenderer.aspectRatio);

        quad.draw();

        program.endDraw();

    }

    @Override
    public void applyParams(String name, String content) {
        // No adjustable parameters
    }

}
