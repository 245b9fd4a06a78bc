package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * Grey emboss of layers[0]: each pixel is mid grey plus the difference of its upper-left and lower-right neighbours (one pixel of the target apart).
 */
public class StandardEmbossFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;

	public StandardEmbossFilter() {
		super();
		this.quad = new ScaleParams(2.0f, 2.0f);
		String fragmentShader = ""
				+ "void main(){\n"
				+ "vec2 px = 1.0 / max(hl_target_size, vec2(1.0));\n"
				+ "vec4 c = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "vec3 a = texture2D(hl_images[0], hlf_texcoord - px).rgb;\n"
				+ "vec3 b = texture2D(hl_images[0], hlf_texcoord + px).rgb;\n"
				+ "float g = dot(b - a, vec3(0.299, 0.587, 0.114)) + 0.5;\n"
				+ "gl_FragColor = vec4(vec3(clamp(g, 0.0, 1.0)), c.a);\n"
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
