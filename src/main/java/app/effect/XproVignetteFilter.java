/*
 * Grades one layer using two lookup images: a vignette map that depends on distance from the
 * centre, then a per-channel color curve. Both images are decoded, uploaded into their texture
 * holders and recycled during the first onProgress calls. Every frame then binds the vignette to
 * slot 2, the curve to slot 1 and the layer to slot 0 before drawing the full-screen quad.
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

public class XproVignetteFilter extends BaseEffect {

	ShaderProgram program = null;
	ScaleParams quad = null;
	FrameRenderer xproTexture = null; 
	FrameRenderer vignetteTexture = null; 
    Bitmap xproBitmap = null;
    Bitmap vignetteBitmap = null;
    boolean xproLoaded = true;
    boolean vignetteLoaded = true;
	
	public XproVignetteFilter(){
		super();
		
		this.quad = new ScaleParams(2.0f, 2.0f);
		
		String vertex_shader = "";
		// Each channel is first remapped through the vignette image, with the squared distance d
		// from the centre as x and the channel value as y. d is 0 at the centre and 2 at the
		// corners. The result then goes through the curve image at x = channel value, on rows y =
		// 0.16666, 0.5 and 0.83333 for red, green and blue.
		String fragment_shader = ""
			+ "uniform sampler2D hltex1;\n"
			+ "uniform sampler2D hltex2;\n"
			+ "void main(){\n"
			+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
			+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
			+ "textureColor = texture2D(hl_images[0], uv);\n"
			+ "vec2 tc = (2.0 * uv) - 1.0;\n"
			+ "float d = dot(tc, tc);\n"
			+ "vec2 lookup = vec2(d, textureColor.r);\n"
			+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
			+ "lookup.y = textureColor.g;\n"
			+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
			+ "lookup.y = textureColor.b;\n"
			+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
			+ "vec2 red = vec2(textureColor.r, 0.16666);\n"
			+ "vec2 green = vec2(textureColor.g, 0.5);\n"
			+ "vec2 blue = vec2(textureColor.b, .83333);\n"
			+ "textureColor.r = texture2D(hl_images[1], red).r;\n"
			+ "textureColor.g = texture2D(hl_images[1], green).g;\n"
			+ "textureColor.b = texture2D(hl_images[1], blue).b;\n"
			+ "gl_FragColor = textureColor;\n"
			+ "}\n";
		
		program = new ShaderProgram(vertex_shader, fragment_shader);
		
		xproTexture = new FrameRenderer();
        vignetteTexture = new FrameRenderer();
        xproLoaded = true;
        vignetteLoaded = true;
	}

	@Override
	protected void onProgress(float currentTime) {
		program.beginDraw();
		
		// Upload the lookup bitmaps once; release them after a successful upload
		if(xproLoaded || vignetteLoaded){
			if(xproBitmap == null){
				xproBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.xpro_map);				
			}
			// The bitmap is recycled only after its upload succeeds; on failure it stays held for
			// the next pass.
			if(xproTexture.uploadBitmap(xproBitmap, false)){
				xproLoaded = false;
				if(!xproBitmap.isRecycled()){
					xproBitmap.recycle();
					xproBitmap = null;
				}
			}
			if(vignetteBitmap == null){
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);				
			}
			if(vignetteTexture.uploadBitmap(vignetteBitmap, false)){
				vignetteLoaded = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}
		
		program.setDuration(duration);
		program.setTime(currentTime);
		// Slot numbers match the shader: hl_images[2] is the vignette map, hl_images[1] the curve
		// image and hl_images[0] the frame.
		program.bindTexture(2, vignetteTexture);
		program.bindTexture(1, xproTexture);
		program.bindTexture(0, layers[0]);
		
		quad.draw();
		
		program.endDraw();
	}

	@Override
	public void applyParams(String name, String content) {
		// No adjustable parameters
	}

}
