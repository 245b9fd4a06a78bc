/*
 * Turns one layer sepia by mixing its RGB through a fixed 3 by 3 weight set, drawn as a
 * full-screen quad with the layer bound to slot 0.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class SepiaFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;
	
	public SepiaFilter(){
		super();
		
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertexShader = "";
		
		// The red and green weights each sum above 1, so bright input would exceed 1 and is
		// capped. Example: white (1, 1, 1) gives 1.351, 1.203 and 0.937, which become (1, 1,
		// 0.937). Mid-gray 0.5 gives about (0.68, 0.60, 0.47). Alpha is kept.
		String fragmentShader = ""
				+ "void main() // all fragment shaders define a main() function\n"
				+ "{\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
				+ "  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n"
				+ "  \n"
				+ "  float pixR = originColor.r;\n"
				+ "  float pixG = originColor.g;\n"
				+ "  float pixB = originColor.b;\n"
				+ "  float newR = 0.393 * pixR + 0.769 * pixG + 0.189 * pixB;  \n"
				+ "  float newG = 0.349 * pixR + 0.686 * pixG + 0.168 * pixB;  \n"
				+ "  float newB = 0.272 * pixR + 0.534 * pixG + 0.131 * pixB;  \n"
				+ "  \n"
				+ "  newR = newR <= 1.0 ? newR : 1.0;\n"
				+ "  newG = newG <= 1.0 ? newG : 1.0;\n"
				+ "  newB = newB <= 1.0 ? newB : 1.0;\n"
				+ "  \n"
				+ "  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n"
				+ "}\n"
			;
				
		program = new ShaderProgram(vertexShader, fragmentShader);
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
