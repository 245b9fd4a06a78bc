/*
 * Tints the first input layer warm with a fixed fragment shader drawn over a full-frame grid. The
 * shader is compiled once in the constructor. onProgress binds layers[0] to unit 0, sets duration
 * and time, and draws between beginDraw and endDraw.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class WarmFilter extends BaseEffect {

	ShaderProgram shader = null;
	ScaleParams grid = null;
	
	public WarmFilter(){
		grid = new ScaleParams(2.0f, 2.0f);
		
		// The colour steps run in order. Brightness with 0.4724 lifts each channel toward 1, so
		// 0.5 becomes about 0.618. Contrast then scales the distance from 0.5 by tan(1.3149·π/4),
		// about 1.67, capped at 1, so 0.618 becomes about 0.70. Finally green and blue get raised
		// floors of 0.13 and 0.561 before a per-channel multiply, and alpha is kept.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"vec3 brightness(vec3 color, float brightness) {\n"+
				"float scaled = brightness / 2.0;\n"+
				"if (scaled < 0.0) {\n"+
				"return color * (1.0 + scaled);\n"+
				"} else {\n"+
				"return color + ((1.0 - color) * scaled);\n"+
				"}\n"+
				"}\n"+
				"vec3 contrast(vec3 color, float contrast) {\n"+
				"const float PI = 3.14159265;\n"+
				"return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"+
				"}\n"+
				"void main(){\n" +
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
				"vec4 color = vec4(1, 1, 1, 1);\n"+
				"vec3 color1;\n"+
				"color = texture2D(hl_images[0], uv);\n"+
				"color1=color.rgb;\n"+
				"color1 = brightness(color1, 0.4724);\n"+
				"color1 = contrast(color1, 0.3149);\n"+
				"color1.g = color1.g * 0.87 + 0.13;\n"+
				"color1.b = color1.b * 0.439 + 0.561;\n"+
				"color1 *= vec3(0.981, 0.862, 0.686);\n"+
				
				"gl_FragColor = vec4(color1,color.a);\n"+
				"}\n"
				);
		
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
