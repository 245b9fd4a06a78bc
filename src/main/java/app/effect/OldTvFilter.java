/*
 * Gives one layer a scan-line look by splitting the frame into thin horizontal bands and showing
 * each row of a band in a single color channel. The constructor compiles the shader once. Each
 * onProgress call sets duration and time, binds the layer to slot 0 and draws the full-screen
 * quad.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class OldTvFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;
	
	public OldTvFilter(){
		super();
		
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertex_shader = "";
		
		// The height is split into 1000 rows grouped in bands of 4. index = int(y * 1000) and
		// pos_mod = index mod 4 pick the row within its band, and each row shows the average of
		// its band's 4 rows in one channel only. Example: y = 0.4023 gives index 402, pos 100 and
		// pos_mod 2, so the pixel is green only. Rows with pos_mod 0 are black. Alpha is taken
		// from the unaveraged pixel.
		String fragment_shader = ""
				+ "vec4 oldTVFilter(sampler2D s1, vec2 tex){\n"
				+ "\tfloat colorx = 0.0;\n"
				+ "\tfloat colory = 0.0;\n"
				+ "\tfloat colorz = 0.0;\n"
				+ "\tfloat sampleDis = 0.001;\n"
				+ "\tvec4 tempColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
				+ "\t\n"
				+ "\tint totalNum = 1000;\n"
				+ "\tint dis = 4;\n"
				+ "\tfloat tempIndex = tex.y * float(totalNum);\n"
				+ "\tint index = int(tempIndex);\n"
				+ "\t\n"
				+ "\tint pos = index / dis;//0\n"
				+ "\tint pos_mod = index - pos * dis;//1:0\n"
				+ "\t//textureCoordinates.y = float(pos * dis) / float(totalNum);\n"
				+ "\n"
				+ "\tfor(int i = 0; i < dis; i++){\n"
				+ "\t\tvec2 texuv = tex.xy - vec2(0.0, float(pos_mod) / float(totalNum)) + vec2(0.0, float(i) / float(totalNum));\n"
				+ "\t\ttempColor += texture2D(s1, texuv);\n"
				+ "\t}\n"
				+ "\t\n"
				+ "\ttempColor = tempColor / float(dis);\n"
				+ "\t\n"
				+ "\tvec4 originColor = texture2D(s1, tex);\n"
				+ "\t\n"
				+ "\tif(pos_mod == 0){\n"
				+ "\t\treturn vec4(0.0, 0.0, 0.0, originColor.a);\n"
				+ "\t}else if(pos_mod == 1){\n"
				+ "\t\treturn vec4(0.0, 0.0, tempColor.b, originColor.a);\n"
				+ "\t}else if(pos_mod == 2){\n"
				+ "\t\treturn vec4(0.0, tempColor.g, 0.0, originColor.a);\n"
				+ "\t}else if(pos_mod == 3){\n"
				+ "\t\treturn vec4(tempColor.r, 0.0, 0.0, originColor.a);\n"
				+ "\t}\n"
				+ "}\n"
				+ "\n"
				+ "void main(){\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
				+ "\tgl_FragColor = oldTVFilter(hl_images[0], textureCoordinates);\n"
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
