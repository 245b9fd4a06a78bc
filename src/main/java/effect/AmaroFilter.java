package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * Bright, warm and soft look of layers[0] with a light centre and slightly darker corners; the source alpha is kept.
 */
public class AmaroFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;

	public AmaroFilter() {
		super();
		this.quad = new ScaleParams(2.0f, 2.0f);
		String fragmentShader = ""
				+ "void main(){\n"
				+ "vec4 c = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "vec3 s = pow(c.rgb, vec3(0.85));\n"
				+ "s = mix(s, s * vec3(1.08, 1.02, 0.9), 0.6);\n"
				+ "vec2 d = hlf_texcoord - 0.5;\n"
				+ "float v = 1.0 - 0.35 * dot(d, d) * 2.0;\n"
				+ "gl_FragColor = vec4(clamp(s * v + 0.03, 0.0, 1.0), c.a);\n"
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
