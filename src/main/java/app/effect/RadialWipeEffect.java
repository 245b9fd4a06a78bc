/*
 * Transitions from layer 0 to layer 1 with a disc of layer 1 that grows from the centre. It
 * supplies its own vertex stage, which scales texture coordinates by target_fix and shrinks depth
 * by a factor of 1000. On every frame it sets the aspect uniform from FxRenderer.aspectRatio
 * before drawing.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class RadialWipeEffect extends BaseEffect
{
	ScaleParams quad = null;
	ShaderProgram shader = null;
	public RadialWipeEffect()
	{	
		quad = new ScaleParams(2.0f,2.0f);
		// effect_start = (distance + 0.01 − time/duration) × 100, which gives a soft edge 0.01
		// wide. At the halfway point, a pixel at distance 0.485 gets −0.5 and shows layer 1. A
		// pixel at 0.495 gets 0.5 and mixes the two layers evenly, and beyond 0.5 only layer 0
		// shows.
		shader = new ShaderProgram("void main(){\n"+
									"vec4 pos=vec4(hlv_position.xyz,1);\n"+
									"pos.z*=0.001;\n"+
									"float uvx=hlv_texcoord.x*target_fix.x;\n"+
									"float uvy=hlv_texcoord.y*target_fix.y;\n"+
									"gl_Position=pos;\n"+
									"hlf_texcoord=vec2(uvx,uvy);\n"+
									"}\n",
									"uniform float aspect;"+
									"void main(){\n"+
									"    vec2 uv = hlf_texcoord;\n"+
									"    vec2 tex = uv;\n"+
									"    //用位移后的纹理坐标计算相应的角度\n"+
									"    tex = tex - 0.5;\n"+
									"    if(aspect < 1.0)\n"+
									"        tex.x = tex.x * aspect;\n"+
									"    else\n"+
									"        tex.y = tex.y / aspect;\n"+
									"    //设置距离范围为0.0 ~ 1.0\n"+
									"    float distance = sqrt(tex.x * tex.x + tex.y * tex.y) * 1.41421;\n"+
									"    //设置过渡初始\n"+
									"    float fade_offset = time / duration;\n"+
									"    //效果范围起始\n"+
									"    float effect_start = distance + 0.01 - fade_offset;\n"+
									"    effect_start = effect_start * 100.0;\n"+
									"    //采样\n"+
									"    vec4 color1 = texture2D(hl_images[0], uv);\n"+
									"    vec4 color2 = texture2D(hl_images[1], uv);\n"+
									"    \n"+
									"    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"+
									"    if(effect_start <= 0.0)\n"+
									"        color = color2;\n"+
									"    else if(effect_start >= 1.0)\n"+
									"        color = color1;\n"+
									"    else\n"+
									"        color = mix(color2, color1, effect_start);\n"+
									"    gl_FragColor = color;\n"+
									"}\n"
				);
		new FrameRenderer();
	}
	
	@Override
	protected void onProgress(float progress) 
	{				
		shader.beginDraw();
		shader.setDuration(duration);
		shader.setTime(progress);
		shader.bindTexture(0, layers[0]);
		shader.bindTexture(1, layers[1]);
		// aspect rescales one axis around the centre, so the wipe edge is circular on screen
		// rather than in texture space.
		shader.setFloatUniform("aspect", FxRenderer.aspectRatio);
		quad.draw();
		shader.endDraw();
	}
	
	@Override
	public void applyParams(String p, String v)
	{
		
	}

}
