/*
 * Turns a single layer into a pencil sketch inside the fragment shader. onProgress only sets time
 * and duration, binds layers[0] to slot 0 and draws the quad. For each pixel the shader takes the
 * grey level and blurs the inverted grey over a 3x3 neighbourhood, then combines the two in a
 * dodge-like step and raises the result to a higher power. Bright results are painted a fixed
 * paper colour; the rest become a darkened grey, and the source alpha is kept.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class PencilSketchFilter extends BaseEffect {
	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;

	public PencilSketchFilter() {
		mesh = new ScaleParams(2.0f, 2.0f);
		String vertexShaderCode = "";
		// The sampling step is 3 pixels when both target dimensions exceed 720, 2 when both exceed
		// 480, and 1 otherwise. For example, 1280x720 fails the first test, because 720 is not
		// greater than 720, and gets a 2-pixel step. The blur weights are 1-2-1 / 2-4-2 / 1-2-1,
		// which sum to 16, hence the division by 16.0.
		String fragmentShaderCode = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"

				+ "float gray1, gray2, gray3;\n" + "float gray4, gray, gray6;\n"
				+ "float gray7, gray8, gray9;\n"

				+ "float inversegray1, inversegray2, inversegray3;\n"
				+ "float inversegray4, inversegray, inversegray6;\n"
				+ "float inversegray7, inversegray8, inversegray9;\n" +

				"vec3 sample1, sample2, sample3;\n"
				+ "vec3 sample4, sample, sample6;\n" + "vec3 sample7, sample8, sample9;\n"
				+ "float sum;\n" + "float guass_blur;\n" + "float temp;\n"
				+ "float ex;\n" + "float ex1;\n" + "vec3  output_color;\n"
				+ "float a, b;\n"

				+ "float dx ;\n" + "float dy ;\n" + "float width;\n"
				+ "float height;\n" +

				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+ "vec3 color1;\n"

				// divided by 255
				+ "const vec3 colorBackgnd = vec3(223.0/255.0, 202.0/255.0, 166.0/255.0);\n"

				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1=color.rgb;\n"

				// caculate gray
				+ "gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"

				// obtain reversed gray
				+ "inversegray = 1.0 - gray;\n"

				// dynamic obtain dx and dy
				+ "width=hl_target_size.x;\n"
				+ "height=hl_target_size.y;\n"
				+ "if(width > 720.0 && height>720.0){\n"
				+ "dx = 3.0/(hl_target_size.x);\n"
				+ "dy = 3.0/(hl_target_size.y);\n"
				+ "}\n"
				+ "else if(width > 480.0 && height >480.0){\n"
				+ "dx = 2.0/(hl_target_size.x);\n"
				+ "dy = 2.0/(hl_target_size.y);\n"
				+ "}\n"
				+ "else{\n"
				+ "dx = 1.0/(hl_target_size.x);\n"
				+ "dy = 1.0/(hl_target_size.y);\n" + "}\n" +

				"vec2 s[9];\n" + "s[0]=vec2(-dx,-dy);\n" + "s[1]=vec2(-dx,0);\n"
				+ "s[2]=vec2(-dx,dy);\n" + "s[3]=vec2(0,-dy);\n"
				+ "s[4]=vec2(0,0);\n" + "s[5]=vec2(0,dy);\n"
				+ "s[6]=vec2(dx,-dy);\n" + "s[7]=vec2(dx,0);\n"
				+ "s[8]=vec2(dx,dy);\n"

				// caculate guass filter of reversed gray
				+ "sample1 = texture2D(hl_images[0],(uv+s[0])).rgb;\n"
				+ "gray1 = dot(sample1, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray1 = 1.0 - gray1;\n"
				+ "sample2 = texture2D(hl_images[0],(uv+s[1])).rgb;\n"
				+ "gray2 = dot(sample2, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray2 = 1.0 - gray2;\n"
				+ "sample3 = texture2D(hl_images[0],(uv+s[2])).rgb;\n"
				+ "gray3 = dot(sample3, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray3 = 1.0 - gray3;\n"
				+ "sample4 = texture2D(hl_images[0],(uv+s[3])).rgb;\n"
				+ "gray4 = dot(sample4, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray4 = 1.0 - gray4;\n"
				+ "sample6 = texture2D(hl_images[0],(uv+s[5])).rgb;\n"
				+ "gray6 = dot(sample6, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray6 = 1.0 - gray6;\n"
				+ "sample7 = texture2D(hl_images[0],(uv+s[6])).rgb;\n"
				+ "gray7 = dot(sample7, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray7 = 1.0 - gray7;\n"
				+ "sample8 = texture2D(hl_images[0],(uv+s[7])).rgb;\n"
				+ "gray8 = dot(sample8, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray8 = 1.0 - gray8;\n"
				+ "sample9 = texture2D(hl_images[0],(uv+s[8])).rgb;\n"
				+ "gray9 = dot(sample9, vec3(0.299, 0.587, 0.114));\n"
				+ "inversegray9 = 1.0 - gray9;\n"

				+ "sum = inversegray1 + 2.0*inversegray2 + inversegray3 +\n"
				+ "2.0*inversegray4 + 4.0*inversegray + 2.0*inversegray6 +\n"
				+ "inversegray7 + 2.0*inversegray8 + inversegray9;\n"

				+ "guass_blur = sum /16.0;\n" + "b = guass_blur *255.0;\n"
				+ "a = gray *255.0;\n" +

				// color mixing to achieve pencil sketch effect
				"temp = a*b;\n" + "temp = temp/(256.0-b);\n" + "temp = a+temp;\n"
				+ "ex = temp*temp;\n" + "ex = ex/255.0;\n" + "ex = ex/255.0;\n"
				+ "ex = ex*temp;\n" + "ex = ex/255.0;\n" + "temp = temp *ex;\n"

				// bright pixels take the background color
				+ "if(temp > 205.0){\n" + "output_color = colorBackgnd;\n"
				+ "}\n" + "else{\n" + "temp = temp/255.0;\n"
				+ "output_color = vec3(temp*0.625, temp*0.625, temp*0.625);\n"
				+ "}\n" +

				"color.rgb=output_color;\n" +

				"gl_FragColor = color;\n" + "}\n";

		// In the compiled shader, a is the grey and b is the blurred inverted grey, both scaled to
		// 0..255. The shader first computes temp = a + a*b/(256-b), then temp^4/255^3. For
		// example, grey 0.5 with blur 0.5 gives a = b = 127.5, so temp = 254 and then about 251.
		// That is above 205, so the pixel gets the paper colour. Results at or below 205 become
		// grey at temp/255*0.625, which is at most about 0.5.
		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float fT) {
		// Only slot 0 is bound; every neighbour sample also comes from hl_images[0].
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
