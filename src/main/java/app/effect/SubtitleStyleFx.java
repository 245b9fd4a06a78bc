/*
 * Draws a styled subtitle by feeding a bitmap decoded from textPath into a U3dTheme renderer
 * chosen from a u3d path. applyParams records each setting and sets dirty when it changes. Each
 * frame, onProgress pushes screen size, duration, rotation, position and scale into the theme,
 * reloads and uploads the bitmap while dirty, then renders at either the frame time or the editor
 * time. Decoded bitmaps stay cached by text path until release recycles them. Screen size is
 * static, so every instance shares the last size set.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;

import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.storage.ScopedBitmapDecoder;
import app.theme.U3dTheme;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubtitleStyleFx extends BaseEffect{

	/** The screen width. */
	static int screenWidth = 0;
	/** The screen height. */
	static int screenHeight = 0;
	/**
	 * Sets the screen size.
	 * @param w the w
	 * @param h the h
	 */
	public static void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	@Override
	protected void onProgress(float time) 
	{
		// Nothing can be drawn until applyParams has received a u3dPath, since that is the only
		// place theme is assigned.
		if (theme == null) 
		{
			com.obsavel.videoeditor.tool.Logger.debug("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
			return;
		}
		
		theme.setRenderMode(1);
	
		theme.setScreenSize(screenWidth,screenHeight);
		theme.setDuration(duration);
		theme.setRotation(rotation);
		theme.setPosition(textPosX, textPosY);
		theme.setScale(scale);
		
		theme.setTexture(0, frameTexture);
		
		if (dirty) {
			loadBitmap();
		}
	
		// The theme is shown at editorTime instead of the frame time only when text has been
		// edited in the config screen and fade display is 1.
		if(ConfigTextActivity.hasTextChange && fadeShow == 1){//是否有更新过局部变化
			theme.setEditorMode(true);
			theme.render(editorTime);
		}
		else
		{
			theme.setEditorMode(false);
			theme.render(time);
		}
				
	}
	

	
	@Override
	public void applyParams(String key, String value) {
		if ( key ==  "u3dPath"){
			if( u3dPath != value){
				u3dPath = value;
				dirty = true;
				// Changing the path swaps in a new theme from FxManager; the other keys only
				// update fields.
				theme = FxManager.getSubtitleFx(u3dPath,1);
			}
					
		}else if (key == "textPath"){
			if( textPath != value){
				textPath = value;
				dirty = true;			
			}
		}
		else if (key == "editorTime"){
			if( editorTime != Float.parseFloat(value)){
				editorTime = Float.parseFloat(value);
				dirty = true;			
			}
		}
		else if ( key ==  "rotation"){
			
			if( rotation != Float.parseFloat(value)){
				rotation = Float.parseFloat(value);
				dirty = true;
				
			}
		}
		else if ( key ==  "textPosX")
		{
			float v = Float.parseFloat(value);
			if( textPosX  != v){
				textPosX  = v;
				dirty = true;
			}
			
		}
		else if ( key ==  "textPosY")
		{
			
			float v = Float.parseFloat(value);
			if( textPosY  != v){
				textPosY  = v;
				dirty = true;
			}
		}
		else if (key  ==  "scale")
		{
			if( scale != Float.parseFloat(value)){
				scale = Float.parseFloat(value);
				dirty = true;
			}
			
		}
		else if (key  ==  "isFadeShow")
		{
			if(fadeShow != Integer.parseInt(value)){
				fadeShow = Integer.parseInt(value);
				dirty = true;
			}
		}
		
		else if (key  == "startTime")
		{
			if(subtitleStartTime != Float.parseFloat(value)){
				subtitleStartTime = Float.parseFloat(value);
				dirty = true;
			}
		}


	}

	public void release() {
		clearBitmapCache();
		System.gc();
	}

	/**
	 * Instantiates a new subtitle fx. 新建一个字幕
	 * @param width the width
	 * @param height the height
	 */
	public SubtitleStyleFx(int width,int height) {
		setScreenSize(width, height);
		frameTexture = new FrameRenderer();
	}

	Bitmap bitmap =null ;
	FrameRenderer frameTexture = null;
	public String textPath;
	/**
	 * Set by any changed parameter and cleared only by a successful upload in loadBitmap, so even
	 * a rotation change reloads the bitmap, from the cache when possible.
	 */
	boolean dirty = false;

	public float editorTime;
	float textPosX = 0;
	float textPosY = 0;
	float rotation = 0;
	float scale = 0;
	int fadeShow = 0;
	float subtitleStartTime = 0;
	
	/*使用一张 Hashmap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();来做缓存*/
	HashMap<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();
	/**
	 * Recycles every cached bitmap not already recycled and removes its entry through the
	 * iterator, which avoids a concurrent-modification error while walking the map.
	 */
	private void clearBitmapCache() {
		if (bitmapCache != null && bitmapCache.size() >0) {
			Iterator<Map.Entry<String, Bitmap>> it = bitmapCache.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Bitmap> entry = it.next();
				Bitmap mBitmap = entry.getValue();
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				it.remove();
			}
		}
	}
	private U3dTheme theme = null;
	
	public String u3dPath;
	/**
	 * Load bitmap.
	 * 加载Bitmap  
	 */
	void loadBitmap() {
		// An empty text path skips the cache lookup and decodes again. A miss decodes the file
		// under the subtitle style directory, falls back to a transparent drawable if decoding
		// yields null, and caches the result under textPath.
		if (!TextUtils.isEmpty(textPath) && bitmapCache.containsKey(textPath)) {
			bitmap = bitmapCache.get(textPath);
		}else {
			bitmap = ScopedBitmapDecoder.decodeFile(FileManager.getSubtitleStyleLocalDir() + textPath);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.getInstance().getResources(),
						R.drawable.bg_transparent);
			}
			bitmapCache.put(textPath, bitmap);
		}
		// A failed upload leaves dirty true, so onProgress reloads and retries on the next frame
		// until one succeeds.
		dirty = !frameTexture.uploadBitmap(bitmap, false);
		
	}

	
}
