/*
 * Sets up a shader once that restyles layers[0], then draws it each frame on a full-screen quad
 * with layers[0] on texture slot 0.
 */
package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * Cross-processed look of layers[0]: strong S-curve contrast, cool shadows, warm highlights and a dark vignette; the source alpha is kept.
 */
public class XproIIFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;

	public XproIIFilter() {
		super();
		this.quad = new ScaleParams(2.0f, 2.0f);
		// Worked numbers: a channel of 0.25 goes through c*c*(3-2c) to 0.156, and blending that
		// 80% with the input gives 0.175; at a corner dot(d,d) is 0.5, so the vignette scales by
		// 0.7.
		String fragmentShader = ""
				+ "void main(){\n"
				+ "vec4 c = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "vec3 s = c.rgb * c.rgb * (3.0 - 2.0 * c.rgb);\n"
				+ "s = mix(c.rgb, s, 0.8);\n"
				+ "float l = dot(s, vec3(0.299, 0.587, 0.114));\n"
				+ "s += mix(vec3(-0.05, 0.0, 0.08), vec3(0.08, 0.04, -0.06), l);\n"
				+ "vec2 d = hlf_texcoord - 0.5;\n"
				+ "s *= 1.0 - 0.6 * dot(d, d);\n"
				+ "gl_FragColor = vec4(clamp(s, 0.0, 1.0), c.a);\n"
				+ "}\n";
		program = new ShaderProgram("", fragmentShader);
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
