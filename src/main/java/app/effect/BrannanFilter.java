/*
 * Applies a fixed color grade to one layer by drawing a full-screen quad through a fragment shader
 * that remaps each channel several times through rows of a lookup image. The constructor builds
 * the shader and an empty texture holder. On the first onProgress calls the lookup image is
 * decoded, uploaded into that holder and then recycled. After that, each frame only sets duration
 * and time, binds the lookup to slot 1 and the layer to slot 0, and draws.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class BrannanFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;
	FrameRenderer brannanTexture = null; 
    Bitmap brannanBitmap = null;
    /**
     * True while the lookup image still has to be uploaded; it is cleared only when uploadBitmap
     * returns true, so an upload that returns false is tried again on the next frame.
     */
    boolean brannanLoaded = true;
	
	public BrannanFilter(){
		super();
		
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertex_shader = "";
		// Each channel value is used as the x coordinate into one row of the lookup image (rows y
		// = 0.1, 0.3, 0.5, 0.7 and 0.9), so the image works as a stack of per-channel curves. The
		// squared distance d from the centre drives the middle blend. At uv (0.5, 0.5) d is 0 and
		// smoothstep gives 0, so the row 0.3 result is used fully. At d >= 1, as at corner (0, 0)
		// where d is 2, the texel from the previous step is kept.
		String fragment_shader = ""
			+ "uniform sampler2D hltex1;\n"
			+ "uniform sampler2D hltex2;\n"
			+ "mat3 saturateMatrix = mat3(\n"
			+ "1.105150,\n"
			+ "-0.044850,\n"
			+ "-0.046000,\n"
			+ "-0.088050,\n"
			+ "1.061950,\n"
			+ "-0.089200,\n"
			+ "-0.017100,\n"
			+ "-0.017100,\n"
			+ "1.132900);\n"
			+ " \n"
			+ "vec3 luma = vec3(0.3, 0.59, 0.11);\n"
			+ "\n"
			+ "void main(){\n"
			+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
			+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
			+ "textureColor = texture2D(hl_images[0], uv);\n"
			// 饱和度变换
			+ "vec3 texel = textureColor.rgb;\n"
			+ "vec2 lookup;\n"
			+ "lookup.y = 0.1;\n"
			+ "lookup.x = texel.r;\n" 
			+ "texel.r = texture2D(hl_images[1], lookup).r;\n"
			+ "lookup.x = texel.g;\n" 
			+ "texel.g = texture2D(hl_images[1], lookup).g;\n"
			+ "lookup.x = texel.b;\n" 
			+ "texel.b = texture2D(hl_images[1], lookup).b;\n"	
			+ "texel = saturateMatrix * texel;\n"
			+ "\n"
			+ "vec2 tc = (2.0 * uv) - 1.0;\n"
			+ "float d = dot(tc, tc);\n"
			+ "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
			+ "lookup.y = 0.3;\n" 
			+ "lookup.x = texel.r;\n" 
			+ "sampled.r = texture2D(hl_images[1], lookup).r;\n" 
			+ "lookup.x = texel.g;\n" 
			+ "sampled.g = texture2D(hl_images[1], lookup).g;\n" 
			+ "lookup.x = texel.b;\n" 
			+ "sampled.b = texture2D(hl_images[1], lookup).b;\n" 
			+ "float value = smoothstep(0.0, 1.0, d);\n" 
			+ "texel = mix(sampled, texel, value);\n"
			+ "\n"
			// r平滑处理
			+ "lookup.x = texel.r;\n" 
			+ "lookup.y = 0.5;\n" 
			+ "texel.r = texture2D(hl_images[1], lookup).r;\n" 
			+ "lookup.x = texel.g;\n" 
			+ "texel.g = texture2D(hl_images[1], lookup).g;\n" 
			+ "lookup.x = texel.b;\n" 
			+ "texel.b = texture2D(hl_images[1], lookup).b;\n"
			+ "\n"
			+ "lookup.x = dot(texel, luma);\n"
			+ "lookup.y = 0.7;\n"
			+ "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"
			+ "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"
			+ "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n"
			+ "\n"
			+ "lookup.x = texel.r;\n" 
			+ "lookup.y = 0.9;\n" 
			+ "texel.r = texture2D(hl_images[1], lookup).r;\n" 
			+ "lookup.x = texel.g;\n" 
			+ "texel.g = texture2D(hl_images[1], lookup).g;\n" 
			+ "lookup.x = texel.b;\n" 
			+ "texel.b = texture2D(hl_images[1], lookup).b;\n"	
			+ "gl_FragColor = vec4(texel, textureColor.a);\n"
			+ "}\n";
		
		
		program = new ShaderProgram(vertex_shader, fragment_shader);
		brannanTexture = new FrameRenderer();
        brannanLoaded = true;
	}

	@Override
	protected void onProgress(float currentTime) {
		program.beginDraw();
		
		// Upload the lookup bitmap once; release it after a successful upload
		if(brannanLoaded){
			if(brannanBitmap == null){
				// Decodes only when no bitmap is held, so a repeat attempt reuses the earlier
				// decode.
				brannanBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);				
			}
			// The bitmap is released only after a successful upload; until then it stays held for
			// the next attempt.
			if(brannanTexture.uploadBitmap(brannanBitmap, false)){
				brannanLoaded = false;
				if(!brannanBitmap.isRecycled()){
					brannanBitmap.recycle();
					brannanBitmap = null;
				}
			}
		}
		
		program.setDuration(duration);
		program.setTime(currentTime);
		// Slot numbers match the shader: hl_images[1] is the lookup image and hl_images[0] the
		// frame being graded.
		program.bindTexture(1, brannanTexture);
		program.bindTexture(0, layers[0]);
		
		quad.draw();
		
		program.endDraw();

	}

	@Override
	public void applyParams(String name, String content) {
		// No adjustable parameters
	}

}
