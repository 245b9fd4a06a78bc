/*
 * Covers a fixed rectangle of each frame by filling it with a vertical blend of the input's pixels
 * along the rectangle's top and bottom edges. onProgress computes that rectangle in pixel units
 * from SizeConstants. It passes the rectangle corners, the view size and the rectangle size to the
 * shader as vec2 uniforms, then draws a full-screen quad over the input layer. Fragments outside
 * the rectangle keep their original colour.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

import com.obsavel.videoeditor.tool.SizeConstants;

public class WatermarkFilter extends BaseEffect {

    ShaderProgram program = null;


    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;

    public WatermarkFilter() {
        quad = new ScaleParams(2.0f, 2.0f);

        // A fragment inside the rectangle reads the input at its own x, once on the top edge and
        // once on the bottom edge, and interpolates linearly by height. For example, with the
        // bottom edge at 60, height 40 and pixel.y 70, it gets 75% of the bottom colour and 25% of
        // the top colour.
        program = new ShaderProgram("",
                "uniform vec2 size;\n" +
                        "uniform vec2 view_size;\n" +
                        "uniform vec2 matermark_topleft;\n" +
                        "uniform vec2 matermark_topright;\n" +
                        "uniform vec2 matermark_bottomleft;\n" +
                        "void main(){\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 originColor = texture2D(hl_images[0], uv);\n" +
                        "gl_FragColor = originColor;\n" +
                        "vec2 pixel;\n" +
                        "pixel.x = hlf_texcoord.x*view_size.x;\n" +
                        "pixel.y = hlf_texcoord.y*view_size.y;\n" +
                        "if(pixel.x >= matermark_topleft.x && pixel.x <= matermark_topright.x && pixel.y >= matermark_bottomleft.y && pixel.y <= matermark_topleft.y){\n" +
                        "vec2 top_texcood;\n" +
                        "top_texcood.x = hlf_texcoord.x;\n" +
                        "top_texcood.y = matermark_topleft.y/view_size.y;\n" +
                        "vec4 top_value =  texture2D(hl_images[0], top_texcood);\n" +
                        "vec2 bottom_texcood;\n" +
                        "bottom_texcood.x = hlf_texcoord.x;\n" +
                        "bottom_texcood.y = matermark_topleft.y/view_size.y - size.y/view_size.y;\n" +
                        "vec4 bottom_value =  texture2D(hl_images[0], bottom_texcood);\n" +
                        "vec4 value= bottom_value + (pixel.y - matermark_bottomleft.y)*(top_value - bottom_value)/size.y;\n" +
                        "gl_FragColor = value;\n" +
                        "}\n" +
                        "}\n"
        );

        new FrameRenderer();
        new FrameRenderer();
    }


    /**
     * 根据时间，生成这一帧
     *
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        program.beginDraw();
        program.setDuration(duration);
        float max_width = SizeConstants.maxWidth;
        float max_height = SizeConstants.maxHeight;

        float offset_x = SizeConstants.bannerWidth;
        // The rectangle's top edge sits strokeWidth below baseHeight. It spans maxWidth to the
        // right of bannerWidth and maxHeight down from that top edge.
        float offset_y = SizeConstants.baseHeight - SizeConstants.strokeWidth;

        float baseWidth = SizeConstants.baseWidth;
        float baseHeight = SizeConstants.baseHeight;

        program.setVec2Uniform("matermark_topleft", offset_x, offset_y);
        program.setVec2Uniform("matermark_topright", offset_x + max_width, offset_y);
        // bottomleft.y is topleft.y minus size.y. This keeps the shader's lower sample row,
        // (topleft.y − size.y)/view_size.y, on the rectangle's bottom edge, and makes the blend
        // reach exactly the top colour at topleft.y.
        program.setVec2Uniform("matermark_bottomleft", offset_x, offset_y - max_height);

        // view_size turns hlf_texcoord into pixel coordinates, so it must use the same units as
        // the SizeConstants offsets above.
        program.setVec2Uniform("view_size", baseWidth, baseHeight);
        program.setVec2Uniform("size", max_width, max_height);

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
