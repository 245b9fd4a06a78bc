/*
 * Renders a theme's particles and then its current picture frame on top of them, with blending and
 * face culling on for both. setTheme must be called before the first onProgress. Every onProgress
 * call reinitializes the theme and prepares its particle group. Each particle takes one mesh draw
 * with the group's own shader. The picture uses this class's shader, which flips the frame
 * vertically and softens its alpha edges.
 */
package app.effect;

import android.opengl.GLES20;

import java.util.Vector;

import app.util.MathUtil;

import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.GlInfo;
import hl.productor.fxlib.ShaderProgram;

import org.dradelor.videoeditor.database.FxParticleEntity;
import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.FxPictureEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;

import com.obsavel.videoeditor.tool.Logger;

/**
 * Draws the particles of a theme and its current picture frame.
 */
public class ThemeParticleFilter extends ParticleFilterBase {

    /**
     * gauss_fuzzy averages alpha over the eight neighbors at ±0.001 (the center is skipped, hence
     * R2 - 1 = 8), then stretches the average around 0.9 and clamps it. An average of 0.5 gives
     * (0.5-0.9)*2+0.9 = 0.1, while 1.0 gives 1.1, clamped to 1. RGB stays the center sample.
     */
    private String fragmentShader =
            "// WaterMarkEffect;\n" +
                    "varying float fadeAlpha;\n" +
                    "uniform int gaussFuzzy;\n" +
                    " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                    "\t\t  float resultAlpha = 0.0;\n" +
                    "\n" +
                    "\t\t  for(int i = -1; i <= 1; i++){\n" +
                    "\t\t  \tfor(int j = -1; j <= 1; j++){\n" +
                    "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                    "\t\t  \t\n" +
                    "\t\t  \t\tvec2 texOffset;\n" +
                    "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                    "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                    "\t\t  \t\t\n" +
                    "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                    "\t\t  \t}\n" +
                    "\t\t  }\n" +
                    "\t\t  \n" +
                    "\t\t  float R2= float((2*1+1)*(2*1+1));\n" +
                    "\t\t  resultAlpha/=(R2 - 1.0);\n" +
                    "\t\t  float s=0.9;\n" +
                    "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
                    "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                    "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" +
                    "\n" +
                    "\t\t  return resultAlpha;\n" +
                    "\t\t}\n" +
                    "\t\tvoid main(){\n" +
                    "\t\t\tvec2 uv = hlf_texcoord;\n" +
                    "\t\t\tuv.y = 1.0 - uv.y;\n" +
                    "\t\t\tvec4 c2 = texture2D(hl_images[0], uv);\n" +
                    "\t\t\t\n" +
                    "\t\t\tif(gaussFuzzy == 1){\n" +
                    "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], uv, 0.001, 0.001);\n" +
                    "\t\t\t\tc2.w = alp;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t\n" +
                    "\t\t\tgl_FragColor = c2;\n" +
                    "\t\t}\n";

    FxThemeEntity theme;

    public ThemeParticleFilter(int w,int h) {
        super(w,h);
        particleShader = new ShaderProgram("", fragmentShader);
        new FrameRenderer();
    }

    private void prepareParticles() {
        FxParticleGroup ph = theme.getParticleGroup();
        if(ph!=null) {
            ph.renderPrepare();
        }
    }

    private void initTheme(){
        theme.themeInit();
    }

    private void drawPictures(float percent) {
        particleShader.beginDraw();

        // The scan runs from the end, so it picks the highest index whose time is at or before
        // localTime. With times 0, 1.5 and 3 and a localTime of 2, index 1 wins. If no picture
        // qualifies, picture stays null and the bind below dereferences it, so a theme needs a
        // picture at or before every localTime it reaches.
        float localTime = MathUtil.floatRemainder(percent, theme.getCycleTime());
        Vector<FxPictureEntity> pictures = theme.getPictures();
        FxPictureEntity picture = null;
        for (int i = pictures.size()-1;i>=0;i--){
            if (localTime >= pictures.get(i).getTime()){
                Logger.info("", "FRAME--localTime = " + localTime + ", ---" + i);
                picture = pictures.get(i);
                break;
            }
        }

        particleShader.bindTexture(0, picture.getFrame());
        int width = GlInfo.width;
        int height = GlInfo.height;
        // Always set to 1 here, so the shader's softening branch runs for every picture.
        particleShader.setIntUniform("gaussFuzzy", 1);
        mesh.draw();
        particleShader.endDraw();
    }

    @Override
    protected void onProgress(float percent) {
        initTheme();
        prepareParticles();

        // Particles are drawn before the picture, so the picture is blended over them. Both flags
        // are disabled again afterwards, so later drawing starts without them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        if(theme.getParticleGroup()!=null){
            drawParticles(percent);
        }
        drawPictures(percent);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void applyParams(String name, String value) {
        // Adds no keys of its own; all parameters go to ParticleFilterBase.
        super.applyParams(name, value);
    }
    protected void drawParticles(float percent){
        for(FxParticleEntity p:theme.getParticleGroup().getParticles()){
            drawParticle(percent,p);
        }
    }

    /**
     * Used only for pictures; particle draws go through the particle group's shader.
     */
    ShaderProgram particleShader = null;
    protected void drawParticle(float percent,FxParticleEntity p) {

        // Particle positions in 0..1 become -1..1 coordinates for the shader, so 0.25 maps to
        // -0.5. The single scale value is used for both size axes.
        float x=p.currentPositionX*2.0f-1.0f;
        float y=p.currentPositionY*2.0f-1.0f;

        float s=p.scale;

        //移动粒子用的脚本
        theme.getParticleGroup().getParticleShader().beginDraw();
        // Per-particle uniforms are set between beginDraw and the single mesh draw, so each
        // particle costs one draw call. Progress is passed both through setTime and as the time
        // uniform.
        theme.getParticleGroup().getParticleShader().setVec2Uniform("particleSize", s, s);
        theme.getParticleGroup().getParticleShader().setVec2Uniform("particleOriginPosition", x, y);
        theme.getParticleGroup().getParticleShader().setVec3Uniform("particleColor", p.colorr, p.colorg, p.colorb);
        theme.getParticleGroup().getParticleShader().setVec2Uniform("speedxy", p.speedx, p.speedy);
        theme.getParticleGroup().getParticleShader().setFloatUniform("aspect", FxRenderer.aspectRatio);
        theme.getParticleGroup().getParticleShader().setDuration(duration);
        theme.getParticleGroup().getParticleShader().setTime(percent);
        theme.getParticleGroup().getParticleShader().bindTexture(0, theme.getParticleGroup().getParticleFrame());
        theme.getParticleGroup().getParticleShader().setFloatUniform("randomDeltaTime", p.moveFactor);
        theme.getParticleGroup().getParticleShader().setFloatUniform("time", percent);
        mesh.draw();
        theme.getParticleGroup().getParticleShader().endDraw();
    }

    public void setTheme(FxThemeEntity theme) {
        this.theme = theme;
    }


}
