/*
 * Applies a layered colour grade to a single layer using three images from the application's
 * drawable resources. In the shader, each source channel is first remapped through the slot 2
 * image, addressed by the matching channel of the slot 1 image at the same screen position. The
 * result then goes through the per-row lookup image in slot 3. onProgress decodes and uploads the
 * images on demand, then binds slots 3 down to 0, with layers[0] in slot 0, and draws the quad.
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

public class SierraVignetteFilter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;
	FrameRenderer vignetteTexture = null;
	FrameRenderer overlayTexture = null,sierraMapTexture=null;
	Bitmap vignetteBitmap = null, overlayBitmap = null, sierraMapBitmap = null;
	/**
	 * Each flag is cleared only after its own upload succeeds, while the loading block in
	 * onProgress runs as long as any of the three is still set.
	 */
	boolean vignetteNeedsLoad = true, overlayNeedsLoad = true, sierraMapNeedsLoad = true;


	public SierraVignetteFilter() {
		mesh = new ScaleParams(2.0f,2.0f);
		String vertexShaderCode = "";
		// The slot 2 lookup is two-dimensional: x comes from the slot 1 texel and y from the
		// source channel. For example, a source red of 0.8 under a slot 1 red of 0.3 reads slot 2
		// at (0.3, 0.8). Each remapped channel is then fed through the slot 3 rows.
		String fragmentShaderCode = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
				+ "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
				+ "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
				+ "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"

				// The lookup map has one row per channel; 0.16666, 0.5 and
				// 0.83333 are the centres of its three rows.
				+ "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
				+ "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
				+ "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
				+ "gl_FragColor = textureColor;\n"
				+ "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		vignetteTexture = new FrameRenderer();
		overlayTexture = new FrameRenderer();
		sierraMapTexture= new FrameRenderer();
		vignetteNeedsLoad = true;
		overlayNeedsLoad = true;
		sierraMapNeedsLoad = true;
	}

	@Override
	protected void onProgress(float fT) {
		shaderProgram.beginDraw();
		// Upload each map once, then free its bitmap
		if (vignetteNeedsLoad || overlayNeedsLoad || sierraMapNeedsLoad) {
			if (vignetteBitmap == null) {
				vignetteBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.getInstance().getResources(),
						R.drawable.sierra_vignette);
			}
			if (vignetteTexture.uploadBitmap(vignetteBitmap, false)) {
				vignetteNeedsLoad = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
			if (overlayBitmap == null) {
				overlayBitmap = BitmapFactory
						.decodeResource(
								VideoEditorApplication.getInstance()
										.getResources(), R.drawable.overlay_map);
			}
			if (overlayTexture.uploadBitmap(overlayBitmap, false)) {
				overlayNeedsLoad = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
			if (sierraMapBitmap == null) {
				sierraMapBitmap = BitmapFactory
						.decodeResource(
								VideoEditorApplication.getInstance()
										.getResources(), R.drawable.sierra_map);
			}
			if (sierraMapTexture.uploadBitmap(sierraMapBitmap, false)) {
				sierraMapNeedsLoad = false;
				if(!sierraMapBitmap.isRecycled()){
					sierraMapBitmap.recycle();
					sierraMapBitmap = null;
				}
			}
		}
		shaderProgram.setDuration(duration);
		shaderProgram.setTime(fT);
		// These slot numbers must match the shader's hl_images indices. Slot 1 is read at screen
		// coordinates, while slots 2 and 3 are read at coordinates built from colour values.
		shaderProgram.bindTexture(3, sierraMapTexture);
		shaderProgram.bindTexture(2, overlayTexture);
		shaderProgram.bindTexture(1, vignetteTexture);
		shaderProgram.bindTexture(0, layers[0]);

		mesh.draw();
		shaderProgram.endDraw();
	}

	@Override
	public void applyParams(String param, String value) {

	}
}
