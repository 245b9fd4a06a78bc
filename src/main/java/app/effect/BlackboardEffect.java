/*
 * Restyles each frame of layer 0 through three image-based lookups: a blackboard image, a
 * two-dimensional overlay table and a per-channel rise table. The constructor builds the
 * full-screen quad, the fragment shader and three empty texture holders. onProgress decodes and
 * uploads the bitmaps lazily on its first frames, then binds all four textures by slot and draws
 * the quad between beginDraw and endDraw.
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

public class BlackboardEffect extends BaseEffect {
	ShaderProgram shader = null;
	ScaleParams quad = null;
	FrameRenderer blackboardTexture = null;
	FrameRenderer overlayTexture = null;
	FrameRenderer riseTexture = null;
	Bitmap blackboardBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap riseBitmap = null;
	boolean needsBlackboardLoad = true;
	boolean needsOverlayLoad = true;
	boolean needsRiseLoad = true;
	
	public BlackboardEffect() {
		quad = new ScaleParams(2.0f, 2.0f);
		// For each pixel, one frame channel and the matching blackboard channel form a coordinate
		// into slot 2; for example, frame red 0.4 and blackboard red 0.7 read slot 2 at (0.7,
		// 0.4). Each result then indexes slot 3 at heights 1/6, 3/6 and 5/6, the centres of three
		// equal strips for red, green and blue.
		shader = new ShaderProgram("",

			"uniform sampler2D hltex1;\n"+
			"uniform sampler2D hltex2;\n"+
                    //shader
			"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+

					"vec4 textureColor = vec4(1, 1, 1, 1);\n"+

					"textureColor = texture2D(hl_images[0], uv);\n"+
					"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"+

					"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"+
					"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"+
					"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"+

					"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"+
					"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"+
					"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"+

					"gl_FragColor = textureColor;\n"+
			"}\n"

		);
		blackboardTexture = new FrameRenderer();
		overlayTexture = new FrameRenderer();
		riseTexture = new FrameRenderer();
		needsBlackboardLoad = true;
		needsOverlayLoad = true;
		needsRiseLoad = true;
	}

	
	@Override
	protected void onProgress(float progress)
	{
		shader.beginDraw();
		// While any of the three flags is set, all three images are decoded if their bitmap is
		// null and uploaded again. A bitmap is recycled and its flag cleared only when
		// uploadBitmap returns true; otherwise it is kept for a retry on the next frame.
		if(needsBlackboardLoad||needsOverlayLoad||needsRiseLoad){
			if(blackboardBitmap==null){
				blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.blackboard_1024);
			}
			if(blackboardTexture.uploadBitmap(blackboardBitmap, false)){
				needsBlackboardLoad = false;
				if(!blackboardBitmap.isRecycled()){
					blackboardBitmap.recycle();
					blackboardBitmap = null;
				}
			}
			if(overlayBitmap==null){
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
			}
			if(overlayTexture.uploadBitmap(overlayBitmap, false)){
				needsOverlayLoad = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}

			if(riseBitmap==null){
				riseBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.rise_map);
			}
			if(riseTexture.uploadBitmap(riseBitmap, false)){
				needsRiseLoad = false;
				if(!riseBitmap.isRecycled()){
					riseBitmap.recycle();
					riseBitmap = null;
				}
			}
		}
		shader.setDuration(duration);
		shader.setTime(progress);
		// The slot numbers must match the hl_images indices the shader reads: 0 is the frame, 1
		// the blackboard, 2 the overlay and 3 the rise table.
		shader.bindTexture(3, riseTexture);
		shader.bindTexture(2, overlayTexture);
		shader.bindTexture(1, blackboardTexture);
		shader.bindTexture(0, layers[0]);		
		quad.draw();
		shader.endDraw();
	}
	
	@Override
	public void applyParams(String p, String v)
	{
		
	}
}
