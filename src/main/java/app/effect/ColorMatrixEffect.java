/*
 * Applies a fixed 4x4 colour matrix to every pixel of layer 0 in one full-screen shader pass, with
 * no textures of its own.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class ColorMatrixEffect extends BaseEffect
{
	ShaderProgram shader = null;
	ScaleParams quad = null;

	public ColorMatrixEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);
		// GLSL mat4 constructors fill columns, so output red is 1.438r − 0.122g − 0.016b − 0.03a.
		// For opaque grey 0.5 this gives r 0.62, g 0.70 and b 0.63. The matrix's alpha row is all
		// zero, so alpha is copied back from the source.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
					"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
					"vec4 color = vec4(1, 1, 1, 1);\n"+
					"color = texture2D(hl_images[0], uv);\n"+
					"const mat4 mat = mat4(1.438, -0.062, -0.062, 0.0,\n" +
					"-0.122, 1.378, -0.122, 0.0,\n" +
					"-0.016, -0.016, 1.483, 0.0,\n" +
					"-0.03, 0.05, -0.02, 0.0);\n"+
					"gl_FragColor = mat*color;\n"+
					"gl_FragColor.a = color.a;\n"+
					"}\n"
	
					);  
		new FrameRenderer();
		new FrameRenderer();
	}
	
	@Override
	protected void onProgress(float progress) 
	{		
		shader.beginDraw();
		shader.setDuration(duration);
		shader.setTime(progress);
		shader.bindTexture(0, layers[0]);
		quad.draw();
		shader.endDraw();
	}

	@Override
	public void applyParams(String p, String v)
	{
		
	}

	
}
