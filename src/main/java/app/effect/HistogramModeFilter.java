/*
 * Replaces each pixel of one layer with the mean color of the most common brightness level in its
 * neighbourhood, a mode filter drawn as one full-screen quad. The constructor compiles the shader
 * once. Each onProgress call sets duration and time, binds the layer to slot 0 and draws between
 * beginDraw and endDraw. No lookup images are loaded, and applyParams accepts nothing.
 */
package app.effect;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class HistogramModeFilter extends BaseEffect{

	ShaderProgram program = null;
	ScaleParams quad = null;
	
	public HistogramModeFilter(){
		super();
		
		// The quad drawn each frame; the same 2 by 2 size is used by every effect here.
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertex_shader = "";
		
		// For each fragment the shader samples a 5 by 5 grid spaced 0.003 apart in texture
		// coordinates and sorts each sample into one of 7 bins by its mean RGB. It then outputs
		// the summed color of the fullest bin divided by that bin's count. Example: a sample of
		// (0.5, 0.5, 0.5) gives floor(0.5 * 6 + 0.5) = 3, so it lands in bin 3. The winner changes
		// only on a strictly greater count, so on a tie the bin that first reached the top count
		// wins. The result is clamped to 0..1 and alpha is set to 1.
		String fragment_shader = ""
            + "void main(){\n"
            + "\n"
            + "\t//parameter\n"
            + "\tconst int levels = 7;\n"
            + "\tconst int filterSize = 5;\n"
            + "\t\n"
            + "\t//\n"
            + "\tconst int newLevels = levels - 1;\n"
            + "\t\n"
            + "\tint filterOffset = (filterSize - 1) / 2;\n"
            + "\tint currentIntensity = 0;\n"
            + "\tint maxIntensity = 0;\n"
            + "\tint maxIndex = 0;\n"
            + "\t\n"
            + "\tfloat blue = 0.0;\n"
            + "\tfloat green = 0.0;\n"
            + "\tfloat red = 0.0;\n"
            + "\tvec3 resultRGB = vec3(0.0, 0.0, 0.0);\n"
            + "\t\n"
            + "\t//vec2 position = screenPosition;\n"
            + "\tvec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
            + "\tvec2 uv = hlf_texcoord;\n"
            + "\tvec2 uv_offset = vec2(0.5, 0.0);\n"
            + "\t\n"
            + "\tfloat filterOffset_f = float(filterOffset);\n"
            + "\t\n"
            + "/*\tif(uv.x < filterOffset_f / float(hl_target_size.x) \n"
            + "\t\t|| uv.x > 1.0 - filterOffset_f / float(hl_target_size.x)\n"
            + "\t\t|| uv.y < filterOffset_f / float(hl_target_size.y) \n"
            + "\t\t|| uv.y > 1.0 - filterOffset_f / float(hl_target_size.y)){\n"
            + "\t\t\t//gl_FragColor = vec4(\n"
            + "\t\t\treturn;\n"
            + "\t\t}*/\n"
            + "\t\n"
            + "\tint intensityBin[newLevels + 1];\n"
            + "\tvec3 rgbBin[newLevels + 1];\n"
            + "\tfor(int i = 0; i < newLevels + 1; i++){\n"
            + "\t\tintensityBin[i] = 0;\n"
            + "\t\trgbBin[i] = vec3(0.0, 0.0, 0.0);\n"
            + "\t}\n"
            + "\t\n"
            + "\tfloat dx = 0.003;\n"
            + "\tfloat dy = 0.003;\n"
            + "\t\n"
            + "\tfor(int filterY = -filterOffset; filterY <= filterOffset; filterY++){\n"
            + "\t\tfor(int filterX = -filterOffset; filterX <= filterOffset; filterX++){\n"
            + "\t\t\t\n"
            + "\t\t\tuv_offset.x = uv.x + float(filterX) * dx;\n"
            + "\t\t\tuv_offset.y = uv.y + float(filterY) * dy;\n"
            + "\t\t\t\n"
            + "\t\t\tcolor = texture2D(hl_images[0], uv_offset);\n"
            + "\t\t\t\n"
            + "\t\t\tcurrentIntensity = int(floor((color.r + color.g + color.b) / 3.0 * float(newLevels) + 0.5));\n"
            + "\t\t\t\n"
            + "\t\t\tintensityBin[currentIntensity] += 1;\n"
            + "\t\t\trgbBin[currentIntensity] += color.rgb;\n"
            + "\t\t\t\n"
            + "\t\t\tif(intensityBin[currentIntensity] > maxIntensity){\n"
            + "\t\t\t\tmaxIntensity = intensityBin[currentIntensity];\n"
            + "\t\t\t\tmaxIndex = currentIntensity;\n"
            + "\t\t\t}\n"
            + "\t\t}\n"
            + "\t}\n"
            + "\t\n"
            + "\tfloat maxIntensity_f = float(maxIntensity);\n"
            + "\n"
            + "\tresultRGB = vec3(rgbBin[maxIndex] / maxIntensity_f);\n"
            + "\t\n"
            + "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "\t\n"
            + "\tresultColor.rgb = clamp(resultRGB, 0.0, 1.0);\n"
            + "\tresultColor.a = 1.0;\n"
            + "\t\n"
            + "\tgl_FragColor = resultColor;\n"
            + "}\n";
		
		program = new ShaderProgram(vertex_shader, fragment_shader);
		new FrameRenderer();
		new FrameRenderer();
	}

	@Override
	protected void onProgress(float currentTime) {
		// All uniform, texture and draw calls for the frame sit between beginDraw and endDraw.
		program.beginDraw();
		
		program.setDuration(duration);
		program.setTime(currentTime);
        
		// Slot 0 becomes hl_images[0], the only image this shader reads.
		program.bindTexture(0, layers[0]);
	    
        quad.draw();
	    
        program.endDraw();
		
	}

	@Override
	public void applyParams(String name, String content) {
		// No adjustable parameters
	}

}
