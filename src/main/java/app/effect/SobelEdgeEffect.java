/*
 * Adds Sobel edge highlights to layer 0 in one shader pass. edgeDete convolves a 3x3 neighbourhood
 * with horizontal and vertical kernels, and main blends the edge strength back over the source.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

/**
 * 边缘检测
 */
public class SobelEdgeEffect extends BaseEffect
{
	ShaderProgram shader = null;
	ScaleParams quad = null;
	
	public SobelEdgeEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);

		// i steps along x and j along y, and the weight index is (i + 1) × 3 + j + 1, so SOBEL_H
		// weights change with the x offset and SOBEL_V weights with the y offset. Neighbours are
		// 0.001 apart in texture space. A neighbour coordinate outside 0..1 falls back to the
		// centre's coordinate on that axis only. The magnitude sqrt(h² + v²) is divided by 1.8 and
		// clamped per channel.
		shader = new ShaderProgram("",

				"vec4 edgeDete(sampler2D s, vec2 uv, float offset_x, float offset_y){\n"+
					"\tfloat SOBEL_V[9];\n"+
					"\tSOBEL_V[0] = -1.0;\n"+
					"\tSOBEL_V[1] = 0.0;\n"+
					"\tSOBEL_V[2] = 1.0;\n"+
					"\tSOBEL_V[3] = -2.0;\n"+
					"\tSOBEL_V[4] = 0.0;\n"+
					"\tSOBEL_V[5] = 2.0;\n"+
					"\tSOBEL_V[6] = -1.0;\n"+
					"\tSOBEL_V[7] = 0.0;\n"+
					"\tSOBEL_V[8] = 1.0;\n"+
					"\n"+
					"\tfloat SOBEL_H[9];\n"+
					"\tSOBEL_H[0] = -1.0;\n"+
					"\tSOBEL_H[1] = -2.0;\n"+
					"\tSOBEL_H[2] = -1.0;\n"+
					"\tSOBEL_H[3] = 0.0;\n"+
					"\tSOBEL_H[4] = 0.0;\n"+
					"\tSOBEL_H[5] = 0.0;\n"+
					"\tSOBEL_H[6] = 1.0;\n"+
					"\tSOBEL_H[7] = 2.0;\n"+
					"\tSOBEL_H[8] = 1.0;\n"+
					"\t\n"+
					"\tvec4 theColor;\n"+
					"\tfloat littleOffset_width = offset_x;\n"+
					"\tfloat littleOffset_height = offset_y;\n"+
					"\t\n"+
					"\tvec4 colorh = vec4(0.0, 0.0, 0.0, 0.0);\n"+
					"\tvec4 colorv = vec4(0.0, 0.0, 0.0, 0.0);\n"+
					"\t\n"+
					"\tfor(int i = -1; i <= 1; i++){\n"+
					"\t\tfor(int j = -1; j <= 1; j++){\n"+
					"\t\t\tfloat tex_x;\n"+
					"\t\t\tfloat tex_y;\n"+
					"\t\t\tif(uv.x + littleOffset_width * float(i) < 0.0 || \n"+
					"\t\t\t\tuv.x + littleOffset_width * float(i) > 1.0){\n"+
					"\t\t\t\ttex_x = uv.x;\n"+
					"\t\t\t}else{\n"+
					"\t\t\t\ttex_x = uv.x + littleOffset_width * float(i);\n"+
					"\t\t\t}\n"+
					"\t\t\tif(uv.y + littleOffset_height * float(j) < 0.0 || \n"+
					"\t\t\t\tuv.y + littleOffset_height * float(j) > 1.0){\n"+
					"\t\t\t\ttex_y = uv.y;\n"+
					"\t\t\t}else{\n"+
					"\t\t\t\ttex_y = uv.y + littleOffset_height * float(j);\n"+
					"\t\t\t}\n"+
					"\t\t\t\n"+
					"\t\t\ttheColor = texture2D(s, vec2(tex_x, tex_y));\n"+
					"\t\t\t\n"+
					"\t\t\tfloat h = SOBEL_H[(i + 1) * 3 + j + 1];\n"+
					"\t\t\tfloat v = SOBEL_V[(i + 1) * 3 + j + 1];\n"+
					"\t\t\t\n"+
					"\t\t\tcolorh += h * theColor;\n"+
					"\t\t\tcolorv += v * theColor;\n"+
					"\t\t}\n"+
					"\t}\n"+
					"\tvec4 resultColor = sqrt(colorh * colorh + colorv * colorv) / 1.8;\n"+
					"\tresultColor = clamp(resultColor, 0.0, 1.0);\n"+
					"\treturn resultColor;\n"+
					"}\n"+
					"\n"+
					"void main(){\n"+
					"\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
					"\t\n"+
					"\tvec4 edgeColor = vec4(0.0, 0.0, 0.0, 0.0);\n"+
					"\t\n"+
					"\tedgeColor = edgeDete(hl_images[0], uv, 0.001, 0.001);\n"+
					"\t\n"+
					"\tvec4 originColor = texture2D(hl_images[0], uv);\n"+
					"\t\n"+
					"\tgl_FragColor = edgeColor * 0.7 + originColor * 0.85;\n"+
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
