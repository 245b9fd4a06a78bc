/*
 * Recolours a single layer through a per-channel lookup image taken from the application's
 * drawable resources. The constructor builds the shader and an empty texture holder for the
 * lookup. The first onProgress calls decode the bitmap and upload it. Once an upload succeeds, the
 * bitmap is freed and lookupNeedsLoad is cleared. Every frame then binds the lookup to slot 1 and
 * layers[0] to slot 0 and draws the quad.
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

/**
 * 数组映射
 */
public class Map1977Filter extends BaseEffect {

	ShaderProgram shaderProgram = null;
	ScaleParams mesh = null;
	FrameRenderer lookupTexture = null;
	Bitmap lookupBitmap = null;
	/**
	 * The flag stays true until uploadBitmap reports success, so a failed upload is tried again on
	 * the next frame.
	 */
	boolean lookupNeedsLoad = true;

	public Map1977Filter() {
		mesh = new ScaleParams(2.0f, 2.0f);
		String vertexShaderCode = "";
		// Each source channel becomes the horizontal coordinate into the lookup image, so a red of
		// 0.25 reads the pixel a quarter of the way across the red row. Alpha passes through
		// unchanged.
		String fragmentShaderCode = "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" + "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"

				// The lookup map has one row per channel; 0.16666, 0.5 and
				// 0.83333 are the centres of its three rows.
				+ "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
				+ "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
				+ "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
				+ "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"
				+ "}\n";

		shaderProgram = new ShaderProgram(vertexShaderCode, fragmentShaderCode);
		lookupTexture = new FrameRenderer();
		lookupNeedsLoad = true;
	}

	@Override
	protected void onProgress(float fT) {
		shaderProgram.beginDraw();
		// Upload the lookup map once, then free the bitmap
		if (lookupNeedsLoad) {
			// The bitmap is decoded only when the field is null, so a retry after a failed upload
			// reuses the one already decoded.
			if (lookupBitmap == null) {
				lookupBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.getInstance().getResources(),
						R.drawable.map_1977);
			}
			if (lookupTexture.uploadBitmap(lookupBitmap, false)) {
				lookupNeedsLoad = false;
				// The bitmap is freed only after a successful upload; after a failure it is kept
				// for the next attempt.
				if(!lookupBitmap.isRecycled()){
					lookupBitmap.recycle();
					lookupBitmap = null;
				}
			}
		}
		shaderProgram.setDuration(duration);
		shaderProgram.setTime(fT);
		shaderProgram.bindTexture(1, lookupTexture);
		shaderProgram.bindTexture(0, layers[0]);

		mesh.draw();
		shaderProgram.endDraw();
	}

	@Override
	public void applyParams(String param, String value) {

	}
}
