/*
 * Cross-fades from one layer to another through opaque white. onProgress binds layers[0] and
 * layers[1] to slots 0 and 1 and passes time and duration. The shader brightens the first layer to
 * white over the first half, then fades white into the second layer.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class FadeThroughWhiteFilter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;

	public FadeThroughWhiteFilter() {
		mesh = new ScaleParams(2.0f,2.0f);
		String vertexShaderCode = "";
		// The mix weights are f*2 below the midpoint and (f-0.5)*2 from it on. For example, f =
		// 0.4 gives 80% white over the first image.
		String fragmentShaderCode = "uniform int object_id;\n"
				+ "void main(){\n"
				+ "vec2 uv = hlf_texcoord;\n"
				+ "float f=time/duration;\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec4 color1=texture2D(hl_images[0], uv);\n"
				+ "vec4 color2=texture2D(hl_images[1], uv);\n"
				+ "vec4 midc=vec4(1,1,1,1);\n" + "if(f<0.5){\n"
				+ "color=mix(color1,midc,f*2.0);\n" + "}\n" + "else{\n"
				+ "color=mix(midc,color2,(f-0.5)*2.0);\n" + "}\n"
				+ "gl_FragColor = color;\n" + "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float fT) {
		shaderProgram.beginDraw();
		shaderProgram.setDuration(duration);
		shaderProgram.setTime(fT);
		shaderProgram.bindTexture(0, layers[0]);
		// Slot 1 must hold the incoming layer, because the shader reads hl_images[1] only in the
		// second half.
		shaderProgram.bindTexture(1, layers[1]);
		mesh.draw();
		shaderProgram.endDraw();
	}

	@Override
	public void applyParams(String param, String value) {

	}

}
