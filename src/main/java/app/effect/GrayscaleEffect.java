/*
 * Renders layer 0 as grey in one shader pass, with no textures of its own.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleEffect extends BaseEffect
{
	ShaderProgram shader = null;
	ScaleParams quad = null;

	public GrayscaleEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);
		// Grey is the sum of red, green and blue scaled by 0.333, so white gives 0.999 rather than
		// 1.0. Alpha is always written as 1, which drops any source transparency.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+

					"void main(){\n"+
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+

						"vec4 color=texture2D(hl_images[0],uv);\n"+
						"float l=(color.x+color.y+color.z)*float(0.333);\n"+

						"gl_FragColor=vec4(l,l,l,1);\n"+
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
