/*
 * Applies a per-pixel contrast boost to the first input layer by running a fragment-only shader
 * over a full-frame grid. The constructor compiles the shader once, with an empty vertex source.
 * Each frame, onProgress binds layers[0] to texture unit 0, passes duration and progress, and
 * draws the grid between beginDraw and endDraw, which must stay paired.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class HdrFilter extends BaseEffect {
	
	ShaderProgram shader = null;
	ScaleParams grid = null;
	
	public HdrFilter(){
		grid = new ScaleParams(2.0f, 2.0f);
		
		// Each channel is blended with itself in overlay style: a value c below 0.5 becomes 2c²,
		// otherwise 1 - 2(1-c)². So 0.25 falls to 0.125 and 0.75 rises to 0.875, while alpha
		// passes through unchanged.
		shader = new ShaderProgram("",
				"vec4 hdrFilter(sampler2D s1, vec2 tex){\n" +
				" \tvec3 newRGB;\n" +
				" \t\n" +
				" \tvec4 originColor = texture2D(s1, tex);\n" +
				" \t//\n" +
				" \tvec4 smoothColor = originColor;\n" +
				" \t\n" +
				" \tif(smoothColor.r < 0.5){\n" +
				" \t\tnewRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n" +
				" \t}\n" +
				" \t\n" +
				" \tif(smoothColor.g < 0.5){\n" +
				" \t\tnewRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n" +
				" \t}\n" +
				" \t\n" +
				" \tif(smoothColor.b < 0.5){\n" +
				" \t\tnewRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n" +
				" \t}else{\n" +
				" \t\tnewRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n" +
				" \t}\n" +
				" \t\n" +
				" \treturn vec4(newRGB, smoothColor.a);\n"+
				"}\n" +
				"\n" +
				"void main(){\n" +
				"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"+
				"\tgl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n"+
				"}\n");
		
		new FrameRenderer();
		new FrameRenderer();
	}
	
	@Override
	public void applyParams(String key, String value) {
	}

	@Override
	protected void onProgress(float progress) {
		shader.beginDraw();
		shader.setDuration(duration);
		shader.setTime(progress);
		shader.bindTexture(0, layers[0]);
		grid.draw();
		shader.endDraw();
		
	}
}
