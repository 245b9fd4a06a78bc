/*
 * Sets up a shader once that passes layers[0] through a fixed 3x3 colour matrix, then draws it
 * each frame on a full-screen quad.
 */
package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * Instant-photo look of layers[0]: lifted blacks, slightly faded colours and a warm tint; the source alpha is kept.
 */
public class PolaroidFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;

	public PolaroidFilter() {
		super();
		this.quad = new ScaleParams(2.0f, 2.0f);
		// After the matrix and the offsets, the result is clamped and used as the blend weight
		// between a dark floor and a warm white, so black input becomes about (0.08, 0.08, 0.096).
		String fragmentShader = ""
				+ "void main(){\n"
				+ "vec4 c = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "mat3 m = mat3(1.438, -0.062, -0.062, -0.122, 1.378, -0.122, -0.016, -0.016, 1.483);\n"
				+ "vec3 s = m * c.rgb - vec3(0.03, 0.05, -0.02);\n"
				+ "s = mix(vec3(0.08), vec3(0.95, 0.93, 0.88), clamp(s, 0.0, 1.0));\n"
				+ "gl_FragColor = vec4(s, c.a);\n"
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
