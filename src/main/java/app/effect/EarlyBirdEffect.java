/*
 * Applies a fixed colour grade with a vignette to layer 0. The constructor builds the shader and
 * two texture holders. onProgress decodes and uploads the curve and vignette images on its first
 * frames, keeping any bitmap whose upload fails for a retry. It then binds layer 0, the curves and
 * the vignette to slots 0, 1 and 2 and draws.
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
 * 早起的鸟
 */
public class EarlyBirdEffect extends BaseEffect
{
	ShaderProgram shader = null;
	ScaleParams quad = null;
	FrameRenderer curveTexture = null;
	FrameRenderer vignetteTexture = null;
	Bitmap curveBitmap = null;
	Bitmap vignetteBitmap = null;
	boolean needsCurveLoad = true;
	boolean needsVignetteLoad = true;

	public EarlyBirdEffect()
	{
		quad = new ScaleParams(2.0f,2.0f);
		// Slot 1 holds four curve rows, read at heights 0.125, 0.375, 0.625 and 0.875, the centres
		// of four equal strips. Each channel goes through row one, and the weighted grey goes
		// through row two. The two results are mixed half and half and then multiplied by the
		// saturate matrix. Because mat3 fills columns, each output channel's weights sum to 1.0,
		// 1.0 and 0.9974, so a neutral grey comes out almost unchanged.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				  	  	"mat3 saturate = mat3(\n"+
				  		"1.210300,\n"+
				  	  "-0.089700,\n"+
				  	  "-0.091000,\n"+
				  	  "-0.176100,\n"+
				  	 "1.123900,\n"+
				  	  "-0.177400,\n"+
				  	  "-0.034200,\n"+
				  	  "-0.034200,\n"+
				  	  "1.265800);\n"+
				  	  "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"+
				  	"vec3 desaturate = vec3(0.3, 0.59, 0.11);\n \n"+
				  	  	//shader
				"void main(){\n"+
					"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
					"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
					"textureColor = texture2D(hl_images[0], uv);\n"+
					"vec3 texel = textureColor.rgb;\n"+
					"vec2 lookup;\n"+
					"lookup.y = 0.125;\n"+	
					"lookup.x = texel.r;\n"+
			  		"texel.r = texture2D(hl_images[1], lookup).r;\n"+

			  		"lookup.x = texel.g;\n"+
			  		"texel.g = texture2D(hl_images[1], lookup).g;\n"+

			  		"lookup.x = texel.b;\n"+
			  		"texel.b = texture2D(hl_images[1], lookup).b;\n"+
			  		
			  		//greyscale
			  		"float desaturatedColor;\n"+
			  		  	  	  	  	  	  	  "vec3 result = vec3(1.0,1.0,1.0);\n"+
			  		 
			  		 "desaturatedColor = dot(desaturate, texel);\n"+
			  		 "\n"+
			  		 "lookup.x = desaturatedColor;\n"+
			  		 "lookup.y = 0.375;\n"+
			  		  	  	  	  
			  		"result.r = texture2D(hl_images[1], lookup).r;\n"+

			  		"lookup.x = desaturatedColor;\n"+
			  		"result.g = texture2D(hl_images[1], lookup).g;\n"+

			  		"lookup.x = desaturatedColor;\n"+
			  		"result.b = texture2D(hl_images[1], lookup).b;\n"+

			  		//saturation
			  		"texel = saturate * mix(texel, result, 0.5);\n"+
			  	  	
			  		"vec2 tc = (2.0 * uv) - 1.0;\n"+
			  		"float d = dot(tc, tc);\n"+
			  		"vec3 sampled= vec3(1.0, 1.0, 1.0);\n"+
			  		  
			  		"lookup.y = 0.5;\n"+
			  		"lookup = vec2(d, texel.r);\n"+
			  		"texel.r = texture2D(hl_images[2], lookup).r;\n"+

			  		"lookup.y = texel.g;\n"+
			  		"texel.g = texture2D(hl_images[2], lookup).g;\n"+

			  		"lookup.y = texel.b;\n"+
			  		"texel.b  = texture2D(hl_images[2], lookup).b;\n"+

			  		"float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"+
			  	  
			  		"lookup.x = texel.r;\n"+
			   		"lookup.y = 0.625;\n"+
			   		"sampled.r = texture2D(hl_images[1], lookup).r;\n"+

			   		"lookup.x = texel.g;\n"+
			   		"sampled.g = texture2D(hl_images[1], lookup).g;\n"+

			   		"lookup.x = texel.b;\n"+
			   		"sampled.b = texture2D(hl_images[1], lookup).b;\n"+

			   		"texel = mix(sampled, texel, value);\n"+

			   		"lookup.x = texel.r;\n"+
			   		"lookup.y = 0.875;\n"+
			   		"texel.r = texture2D(hl_images[1], lookup).r;\n"+

			   		"lookup.x = texel.g;\n"+
			   		"texel.g = texture2D(hl_images[1], lookup).g;\n"+

			   		"lookup.x = texel.b;\n"+
			   		"texel.b = texture2D(hl_images[1], lookup).b;\n"+


			      	"gl_FragColor = vec4(texel, textureColor.a);\n"+
			  	  	
					"}\n"
	
					);  
		this.curveTexture = new FrameRenderer();
		this.vignetteTexture = new FrameRenderer();
		needsCurveLoad = true;
		needsVignetteLoad = true;
	}

	@Override
	protected void onProgress(float progress)
	{
		shader.beginDraw();
		// Both images are decoded if needed and uploaded again while either flag is set. A
		// successful upload clears that flag and recycles its bitmap.
		if(needsCurveLoad||needsVignetteLoad){
			if(curveBitmap==null){
				curveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map);
			}
			if(curveTexture.uploadBitmap(curveBitmap, false)){
				needsCurveLoad = false;
				if(!curveBitmap.isRecycled()){
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
			if(vignetteBitmap==null){
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
			}
			if(vignetteTexture.uploadBitmap(vignetteBitmap, false)){
				needsVignetteLoad = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}
		shader.setDuration(duration);
		shader.setTime(progress);
		shader.bindTexture(2, vignetteTexture);
		shader.bindTexture(1, curveTexture);
		shader.bindTexture(0, layers[0]);		
		quad.draw();
		shader.endDraw();
	}


	@Override
	public void applyParams(String p, String v)
	{
		
	}
}
