/*
 * Tints layer 0 with a fixed blend chain in one shader pass. The chain is an overlay of the
 * pixel's own luma, a multiply by a warm colour, then two weighted screen blends. Alpha passes
 * through unchanged.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class OverlayBlendEffect extends BaseEffect
{
	ShaderProgram shader = null;
	ScaleParams quad = null;

	public OverlayBlendEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);
		// overlay returns c × (c + 2g(1 − c)) per channel, so mid-grey 0.5 stays 0.5. Tracing a
		// red of 0.5 through the rest: the multiply gives 0.5 × 0.984 × 0.588 ≈ 0.289. The first
		// screen, with weight 0.909 × 0.2, raises it to about 0.419. The second screen, with a red
		// weight near 0.006, brings it to about 0.422.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				  	  	"vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"+
			"vec3 underlay = underlayComponent * alpha;\n"+
			"return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"+
			"}\n"+"vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n"+
				"return underlayComponent * overlayComponent * alpha;\n"+
			"}\n"+"vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n"+
			    	"return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n"+
			    	"}\n"+
					"void main(){\n"+
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
						"vec4 color = vec4(1, 1, 1, 1);\n"+
						"vec3 color1;\n"+
						"color = texture2D(hl_images[0], uv);\n"+
						"color1=color.rgb;\n"+
						"float gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"+
						"color1 = overlay(vec3(gray), color1, 1.0);\n"+
						"color1 = multiplyWithAlpha(vec3(0.984, 0.949, 0.639), 0.588235, color1);\n"+
						"color1 = screenPixelComponent(vec3(0.909, 0.396, 0.702), 0.2, color1);\n"+
						"color1 = screenPixelComponent(vec3(0.035, 0.286, 0.914), 0.168627, color1);\n"+
						"color.rgb=color1;\n"+
						"gl_FragColor = color;\n"+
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

	/**
	 * No parameters are read; every name and value pair is ignored.
	 */
	@Override
	public void applyParams(String p, String v)
	{
		
	}

	
}
