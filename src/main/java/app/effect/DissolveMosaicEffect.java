/*
 * Transitions from layer 0 to layer 1 pixel by pixel, using a grey mask image to set the order in
 * which pixels switch. onProgress uploads the mask once and retries on later frames until the
 * upload succeeds. It then binds both layers and the mask and draws the quad.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class DissolveMosaicEffect extends BaseEffect
{

	ScaleParams quad = null;
	ShaderProgram shader = null;
	FrameRenderer texture = null;
	Bitmap bitmap = null;
	boolean needsLoad = true;

	public DissolveMosaicEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);
		// A pixel shows layer 1 once its mask value falls below time divided by duration, so
		// halfway through, pixels whose mask is under 0.5 have switched. The mask is read with y
		// flipped and cropped to stay square. At width/height 0.5, x 0 maps to 0.25, so only the
		// central half of its width is used; at a ratio of 2, y is cropped the same way.
		shader = new ShaderProgram("",
				"varying vec2 screenPosition;\n"+
				"void main(){\n"+
					"float t=time;\n"+
					"t=t/duration;\n"+
					"vec2 uv1=hlf_texcoord;\n"+
					"vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"+
					"float width_divide_height = hl_target_size.x / hl_target_size.y;\n"+
					"if(width_divide_height < 1.0){muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"+
					"}else if(width_divide_height > 1.0){ \n"+
					"muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"+
					"}"+
					"vec4 color1=texture2D(hl_images[0],uv1);\n"+
					"vec4 color2=texture2D(hl_images[1],uv1);\n"+
					"float d=texture2D(hl_images[2],muv).x;\n"+
					"vec4 color=vec4(0,0,0,1);\n"+
					"if(d<t)\n"+
						"color=color2;\n"+
					"else\n"+
						"color=color1;\n"+
					"gl_FragColor=color;\n"+
				"}\n"
		);		
		this.texture = new FrameRenderer();
	}
	
	@Override
	protected void onProgress(float progress) 
	{
		shader.beginDraw();
		Logger.info("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");
		if ( needsLoad )
		{
			if ( bitmap == null )
			{
				Logger.info("DissolveMosaic", "DissolveMosaicsEffect load datamap begin!");
				bitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.dissolve_mosaics_pic);
			}
			// The bitmap is recycled and the flag cleared only after a successful upload; on
			// failure the decoded bitmap is kept for the next frame.
			if ( texture.uploadBitmap(bitmap, false) )
			{
				Logger.info("DissolveMosaic", "DissolveMosaicsEffect updateFromBitmap success!");
				this.needsLoad = false;
				if ( !bitmap.isRecycled() )
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		shader.beginDraw();
		shader.setDuration(duration);
		shader.setTime(progress);
		shader.bindTexture(0, layers[0]);
		shader.bindTexture(1, layers[1]);
		shader.bindTexture(2, texture);
		quad.draw();
		shader.endDraw();
	}

	@Override
	public void applyParams(String p, String v)
	{
		
	}
}
