/*
 * Transitions between two layers by shifting the first layer's vertical texture coordinate by the
 * elapsed fraction of the duration. onProgress binds layers[0] and layers[1] to slots 0 and 1 and
 * passes time and duration.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class WipeTransitionFilter extends BaseEffect {

	ScaleParams mesh = null;
	ShaderProgram shaderProgram = null;

	public WipeTransitionFilter() {
		mesh = new ScaleParams(2.0f, 2.0f);
		String vertexShaderCode = "";
		// The first image slides by the elapsed fraction; where it has left
		// the frame the second image shows through.
		String fragmentShaderCode = "void main(){\n" +

		"float t=time;\n" + "t=t/duration;\n" +

		"vec2 tuv1=hlf_texcoord;\n" + "vec2 tuv2=hlf_texcoord;\n" +

		"vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n" + "vec4 color1=texture2D(hl_images[0],uv1);\n"
				+ "vec4 color2=texture2D(hl_images[1],tuv2);\n" + "vec4 color=color1;\n"
				+ "float c=float(1);\n" + "if(uv1[1]>float(1))color=color2;\n"
				+ "gl_FragColor=color;\n"

				+ "}\n";

		// For example, at time/duration = 0.25 the first image is sampled at y + 0.25. Rows with
		// texture y above 0.75 then exceed 1 and show the second image. At a fraction of 1, every
		// row above y = 0 shows it.
		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
	}

	@Override
	protected void onProgress(float fT) {
		shaderProgram.beginDraw();
		shaderProgram.setDuration(duration);
		shaderProgram.setTime(fT);
		shaderProgram.bindTexture(0, layers[0]);
		shaderProgram.bindTexture(1, layers[1]);
		mesh.draw();
		shaderProgram.endDraw();
	}

	@Override
	public void applyParams(String param, String value) {

	}

}
