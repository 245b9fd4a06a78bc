/*
 * Gives a single layer a warm, muted tint, all of it inside the fragment shader; onProgress only
 * binds layers[0] to slot 0 and draws the quad. For each pixel the shader lifts red and blue and
 * scales by a warm colour. It then converts to HSV, cuts saturation to 55 percent and converts
 * back. Finally it applies a luminance-weighted saturation matrix and scales by the warm colour
 * again, keeping the input alpha.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class HsvTintFilter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;

	public HsvTintFilter() {
		mesh = new ScaleParams(2.0f, 2.0f);
		String vertexShaderCode = "";
		// In rgbToHsv, hue is a sector offset of 0, 2 or 4 plus a channel difference over delta,
		// scaled into 0..1; pure red (1,0,0) gives hue 0, saturation 1, value 1. hsvToRgb maps hue
		// 1.0 to 0 so that floor(h*6) never reaches sector 6. saturation() computes luma +
		// v*(colour - luma) with v = sat + 1, so 0.65 pushes each channel 1.65 times as far from
		// grey. In main, black first becomes (0.157, 0, 0.118), then (0.157, 0, 0.086) after the
		// warm multiply.
		String fragmentShaderCode = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				// RGB to HSV
				+ "vec3 rgbToHsv(vec3 color) {\n"
				+ "vec3 hsv;\n"
				+ "float mmin = min(color.r, min(color.g, color.b));\n"
				+ "float mmax = max(color.r, max(color.g, color.b));\n"
				+ "float delta = mmax - mmin;\n"
				+ "hsv.z = mmax;\n"
				+ "hsv.y = delta / mmax;\n"
				+ "if (color.r == mmax) {\n"
				+ "hsv.x = (color.g - color.b) / delta;\n"
				+ "} else if (color.g == mmax) {\n"
				+ "hsv.x = 2.0 + (color.b - color.r) / delta;\n"
				+ "} else {\n"
				+ "hsv.x = 4.0 + (color.r - color.g) / delta;\n"
				+ "}\n"
				+ "hsv.x *= 0.166667;\n"
				+ "if (hsv.x < 0.0) {\n"
				+ "hsv.x += 1.0;\n"
				+ "}\n"
				+ "return hsv;\n"
				+ "}\n"
				// HSV to RGB
				+ "vec3 hsvToRgb(vec3 hsv) {\n"
				+ "vec3 rgbvec =vec3(1.0,1.0,1.0);\n"
				+ "if (hsv.y == 0.0) {\n"
				+ "rgbvec = vec3(hsv.z);\n"
				+ "}\n"
				+ "else {\n"
				+ "float i;\n"
				+ "float aa, bb, cc, f;\n"
				+ "float h = hsv.x;\n"
				+ "float s = hsv.y;\n"
				+ "float b = hsv.z;\n"
				+ "if (h == 1.0) {\n"
				+ "h = 0.0;\n" + "}\n" + "h *= 6.0;\n" + "i = floor(h);\n"
				+ "f = h - i;\n" + "aa = b * (1.0 - s);\n"
				+ "bb = b * (1.0 - (s * f));\n"
				+ "cc = b * (1.0 - (s * (1.0 - f)));\n" + "if (i == 0.0) { \n"
				+ "return vec3(b, cc, aa);\n" + "}\n" + "if (i == 1.0) { \n"
				+ "return vec3(bb, b, aa);\n" + "}\n" + "if (i == 2.0) { \n"
				+ "return vec3(aa, b, cc);\n" + "}\n" + "if (i == 3.0) { \n"
				+ "return vec3(aa, bb, b);\n" + "}\n" + "if (i == 4.0) {\n"
				+ "return vec3(cc, aa, b);\n" + "}\n" + "if (i == 5.0) {\n"
				+ "return vec3(b, aa, bb);\n" + "}\n" + "}\n"
				+ "return rgbvec;\n" + "}\n"
				// Adjust saturation
				+ "vec3 saturation(vec3 color, float sat) {\n"
				+ "const float lumaR = 0.212671;\n"
				+ "const float lumaG = 0.715160;\n"
				+ "const float lumaB = 0.072169;\n"
				+ "float v = sat + 1.0;\n"
				+ "float i = 1.0 - v;\n"
				+ "float r = i * lumaR;\n"
				+ "float g = i * lumaG;\n"
				+ "float b = i * lumaB;\n"
				+ "mat3 mat = mat3(r + v, r, r, g, g + v, g, b, b, b + v);\n"
				+ "return mat * color;\n"
				+ "}\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1.r = color.r * 0.843 + 0.157;\n"
				+ "color1.b = color.b * 0.882 + 0.118;\n"
				+ "color1.g = color.g;\n"
				+ "color1 *= vec3(1.0, 0.891, 0.733);\n"
				+ "vec3 hsv = rgbToHsv(color1);\n"
				+ "hsv.y = hsv.y * 0.55;\n"
				+ "color1 = hsvToRgb(hsv);\n"
				+ "color1 = saturation(color1, 0.65);\n"
				+ "color1 *= vec3(1.0, 0.891, 0.733);\n"
				+ "gl_FragColor = vec4(color1,color.a);\n" + "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float fT) {
		// Only slot 0 is bound, because the shader samples hl_images[0] alone.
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
