package effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * Lays layers[1] over layers[0] in screen blend, with a round light in the middle whose shape
 * follows the screen's proportions so it stays round.
 */
public class ScreenOverlayFilter extends BaseEffect {
	static int screenWidth = 1;
	static int screenHeight = 1;

	ShaderProgram program = null;
	ScaleParams quad = null;

	/** Size of the screen the effect is shown on. */
	public static void setScreenSize(int width, int height) {
		screenWidth = Math.max(width, 1);
		screenHeight = Math.max(height, 1);
	}

	public ScreenOverlayFilter(int width, int height) {
		super();
		setScreenSize(width, height);
		this.quad = new ScaleParams(2.0f, 2.0f);
		String fragmentShader = ""
				+ "uniform vec2 aspect;\n"
				+ "void main(){\n"
				+ "vec4 a = texture2D(hl_images[0], hlf_texcoord);\n"
				+ "vec4 b = texture2D(hl_images[1], hlf_texcoord);\n"
				+ "vec3 s = 1.0 - (1.0 - a.rgb) * (1.0 - b.rgb * b.a);\n"
				+ "vec2 d = (hlf_texcoord - 0.5) * aspect;\n"
				+ "float glow = 0.15 * (1.0 - smoothstep(0.0, 0.5, length(d)));\n"
				+ "gl_FragColor = vec4(clamp(s + glow, 0.0, 1.0), a.a);\n"
				+ "}\n";
		program = new ShaderProgram("", fragmentShader);
	}

	@Override
	protected void onProgress(float currentTime) {
		program.beginDraw();
		program.setDuration(duration);
		program.setTime(currentTime);
		program.bindTexture(0, layers[0]);
		program.bindTexture(1, layers[1]);
		float w = screenWidth;
		float h = screenHeight;
		program.setVec2Uniform("aspect", w >= h ? w / h : 1.0f, h > w ? h / w : 1.0f);
		quad.draw();
		program.endDraw();
	}

	@Override
	public void applyParams(String name, String content) {
		// No adjustable parameters
	}
}
