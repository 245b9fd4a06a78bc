/*
 * Draws an embossed, grey-toned relief of layer 0 in one shader pass.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class EmbossEffect extends BaseEffect {

	ScaleParams quad = new ScaleParams(2.0f, 2.0f);
	ShaderProgram shader = null;
	public EmbossEffect() {
		// Each pixel takes the average of four neighbours 0.01 away in texture space and subtracts
		// itself. The difference d is then mapped to (d − 0.005) × 5 + 0.05, so flat areas give
		// 0.025, a near-black. Texture y is flipped when sampling, and alpha is forced to 1.
		shader = new ShaderProgram("",
				"void main(){\n"+
					"float f=float(0.01);"+
					"vec2 p[4];\n"+
					"p[0]=vec2(0,f);p[1]=vec2(f,0);p[2]=vec2(0,-f);p[3]=vec2(-f,0);\n"+
					"vec4 colors=vec4(0,0,0,0);"+
					"for(int i=0;i<4;i++){\n"+
						"vec2 uv=hlf_texcoord+p[i];\n"+
						"colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n"+
					"}\n"+
					"vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n"+
					"color=(colors*float(0.25)-color);\n"+
					"color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n"+
					"gl_FragColor=color;\n"+
					"}\n"
					);
	}
	
	@Override
	protected void onProgress(float progress) 
	{
		shader.beginDraw();
		shader.bindTexture(0, layers[0]);	
		shader.setDuration(duration);
		shader.setTime(progress);
		quad.draw();
		shader.endDraw();
	}


	@Override
	public void applyParams(String p, String v)
	{

	}
}
