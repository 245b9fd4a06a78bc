/*
 * Reduces one layer to pure black and white by thresholding its mean brightness, drawn as a
 * full-screen quad with the layer bound to slot 0.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class ThresholdFilter extends BaseEffect{
	
	ShaderProgram program = null;
	ScaleParams quad = null;
	
	public ThresholdFilter(){
		super();
		
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertex_shader = "";
		
		// gray is the plain mean of R, G and B. Above 0.5 the pixel becomes opaque white,
		// otherwise opaque black, so source alpha is dropped. Example: (0.6, 0.5, 0.3) averages
		// about 0.467 and becomes black, and a mean of exactly 0.5 is also black.
		String fragment_shader = ""
				+ "vec4 blockFilter(sampler2D s1, vec2 tex){\n"
				+ " \tvec4 originColor = texture2D(s1, tex);\n"
				+ "\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n"
				+ "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
				+ "\tif(gray > 0.5){\n"
				+ "\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+ "\t}\n"
				+ "   return resultColor;\n"
				+ "}\n"
				+ "\n"
				+ "void main(){\n"
	            + "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
	            + "\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n"
	            + "}\n";
		
		program = new ShaderProgram(vertex_shader, fragment_shader);
		new FrameRenderer();
		new FrameRenderer();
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
