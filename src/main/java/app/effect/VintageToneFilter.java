/*
 * Gives a single layer a sepia vintage tone inside the fragment shader; onProgress binds layers[0]
 * to slot 0 and draws the quad. For each pixel the shader reduces the colour to a luminosity and
 * brightens that grey. It then overlays a dark brown on it and blends the result with the cube of
 * the luminosity, weighting the tint toward the darks. The source alpha is kept.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class VintageToneFilter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;

	/**
     * Default constructor
     */
	public VintageToneFilter() {
		mesh = new ScaleParams(2.0f,2.0f);
		String vertexShaderCode = "";
		// brightness() halves 0.234375 to about 0.117 and, since that is positive, moves the grey
		// that fraction of the way toward white: luminosity 0.5 becomes about 0.559. The output is
		// L³ + tinted*(1-L)*(L+1). At L = 1 only the cube remains, giving white. At L = 0 the
		// brightened grey is 0, the overlay returns 0, and the pixel is black.
		String fragmentShaderCode = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
		        
				// Adjusts the brightness of a color vector
				+ "vec3 brightness(vec3 color, float brightness) {\n"
				+ "float scaled = brightness / 2.0;\n"
				+ "if (scaled < 0.0) {\n"
				+ "return color * (1.0 + scaled);\n"
				+ "} else {\n"
				+ "return color + ((1.0 - color) * scaled);\n"
				+ "}\n"
				+ "}\n" 
				
				
				// Overlay blend mode
				+ "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"
				+ "vec3 underlay = underlayComponent * alpha;\n"
				+ "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
				+ "}\n"
				
				+ "void main(){\n"
		        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1=color.rgb;\n"
				// Luminosity of the input pixel
				+ "float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n"
				// Apply brightening effect
				+ "float brightGray = brightness(vec3(luminosity), 0.234375).r;\n"
				// Tint the image by overlaying a dark sepia color
				+ "vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n"
				+ "float invertMask = 1.0 - luminosity;\n"
				+ "float luminosity3 = pow(luminosity, 3.0);\n"
				// Mix the tinted image with the darks mask to create the
				// output image
				+ "color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n"
				+ "color.rgb=color1;\n"
			    + "gl_FragColor = color;\n"
				+ "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float fT) {
		// Only slot 0 is bound, because the shader reads hl_images[0] alone.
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
