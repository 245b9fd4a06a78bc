/*
 * Turns a single layer into an embossed image. The constructor builds a fragment shader and a
 * full-screen quad. On each frame, onProgress binds layers[0] to sampler slot 0 and draws the
 * quad. The shader weights a 3x3 neighbourhood of samples and adds a 0.5 bias, so flat areas come
 * out mid-grey and edges lighter or darker.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class EmbossFilter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;

	public EmbossFilter() {
		mesh = new ScaleParams(2.0f,2.0f);
		String vertexShaderCode = "";
		// The kernel takes twice the top-left sample, minus the centre and minus the bottom-right,
		// so its weights sum to zero. For a uniform colour channel of 0.4 the sum is 0.8 - 0.4 -
		// 0.4 = 0, and the bias lifts it to 0.5. The 0.001 step is in texture coordinates, so the
		// pixel distance it spans depends on the texture size.
		String fragmentShaderCode = "vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n"
				+ "{\n"
				+ "\n"
				+ "  float step_w = offset_x;\n"
				+ "\tfloat step_h = offset_y;\n"
				+ "\t\n"
				+ "\tvec2 offset[9];\n"
				+ "\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n"
				+ "\t\n"
				+ "\toffset[0] = vec2(-step_w, -step_h);\n"
				+ "\toffset[1] = vec2(0.0, -step_h);\n"
				+ "\toffset[2] = vec2(step_w, -step_h);\n"
				+ "\t\n"
				+ "\toffset[3] = vec2(-step_w, 0.0);\n"
				+ "\toffset[4] = vec2(0.0, 0.0);\n"
				+ "\toffset[5] = vec2(step_w, 0.0);\n"
				+ "\t\n"
				+ "\toffset[6] = vec2(-step_w, step_h);\n"
				+ "\toffset[7] = vec2(0, step_h);\n"
				+ "\toffset[8] = vec2(step_w, step_h);\n"
				+ "\t\n"
				+ "\tfloat kernel[9];\n"
				+ "\tkernel[0] = 2.0;\n"
				+ "\tkernel[1] = 0.0;\n"
				+ "\tkernel[2] = 0.0;\n"
				+ "\t\n"
				+ "\tkernel[3] = 0.0;\n"
				+ "\tkernel[4] = -1.0;\n"
				+ "\tkernel[5] = 0.0;\n"
				+ "\t\n"
				+ "\tkernel[6] = 0.0;\n"
				+ "\tkernel[7] = 0.0;\n"
				+ "\tkernel[8] = -1.0;\n"
				+ "\t\n"
				+ "  for(int i = 0; i < 9; i++){\n"
				+ "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n"
				+ "  \ttmp *= kernel[i];\n" + "  \tsum += tmp;\n" + "  }\n"
				+ "  sum += 0.5;\n" + "  return sum;\n" + "}\n" + "\n"
				+ "void main(){\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
				+ "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n"
				+ "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float fT) {
		// beginDraw opens the program before the uniforms and the texture are set, and endDraw
		// comes only after the quad is drawn.
		shaderProgram.beginDraw();
		shaderProgram.setDuration(duration);
		shaderProgram.setTime(fT);
		shaderProgram.bindTexture(0, layers[0]);
		mesh.draw();
		shaderProgram.endDraw();
	}

	@Override
	public void applyParams(String param, String value) {

	}

}
