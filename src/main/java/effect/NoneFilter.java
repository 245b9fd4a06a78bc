/*
 * Pass-through effect: each frame binds layers[0] to texture unit 0 and draws a quad whose
 * fragment shader copies the sampled colour, alpha included.
 */
package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * layers[0] drawn unchanged.
 */
public class NoneFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;

	public NoneFilter() {
		super();
		this.quad = new ScaleParams(2.0f, 2.0f);
		String fragmentShader = ""
				+ "void main(){\n"
				+ "gl_FragColor = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "}\n";
		program = new ShaderProgram("", fragmentShader);
	}

	@Override
	protected void onProgress(float currentTime) {
		// The beginDraw/endDraw pair brackets the uniform, texture and draw calls; slot 0 matches
		// hl_images[0] in the shader.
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
