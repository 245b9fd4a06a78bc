/*
 * Holds one picture of a theme sequence, made up of a file path, a timestamp and a name.
 * renderPrepare loads the bitmap, creates the FrameRenderer if needed and uploads the picture into
 * it. After a successful upload the bitmap is released and isModified is cleared, so later calls
 * do nothing and return false.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import app.audiomix.FileManager;
import app.util.DeviceUtil;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.FrameRenderer;

public class FxPictureEntity {
    public static final String DEBUG_TAG = "FxPictureEntity";

	private String path ="";
	private String name = "";
	private Bitmap bitmap = null;
	private FrameRenderer frame = null;
	private float time = 0;
	
    private boolean isModified = true;
    /**
     * Static, so the preference write below happens at most once per process, on the first picture
     * that fails to load.
     */
    private static boolean isThemeRawFlag=false;
	
	public float getTime() {
		return time;
	}
	public void setTime(float time) {
		this.time = time;
	}
	public FxPictureEntity(String path, float time, String name){
		this.path = path;
		this.name = name;
		this.time = time;
		this.frame = new FrameRenderer();
	}
	public FrameRenderer getFrame() {
		return frame;
	}
	public void setFrame(FrameRenderer frame) {
		this.frame = frame;
	}
	public String getName() {
		return name;
	}
	
	


	
	/**
	 * Returns true only on the call that completes the upload. It returns false when loading or
	 * uploading fails, and on every call after a success.
	 */
	public boolean renderPrepare(){
        if (isModified) {
            if (bitmap == null) {
                bitmap = FileManager.loadBitmap(path);
                if(bitmap == null&&!isThemeRawFlag){
                    isThemeRawFlag=true;
                    // Records false in the app preferences together with the current version code
                    // when a picture cannot be loaded.
                    AppPrefs.setSaveMusicThemeRaw(VideoEditorApplication.getInstance(),false,DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()));
                }
                }
            if (bitmap != null) {

                if (frame.isCreated()) {
                    if (frame.uploadBitmap(bitmap, false)) {
                        isModified = false;
                        Logger.info(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture success.");
                    }else {
                        Logger.error(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture Failed.");
                        return false;
                    }

                    // This point is reached only after a successful upload, because a failure
                    // returns earlier and keeps the bitmap for a retry.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
                else {
                    // The renderer must exist before a bitmap can be uploaded into it.
                    frame.create();
                    if (frame.uploadBitmap(bitmap, false)) {
                        isModified = false;
                        Logger.info(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture success.");
                    }else {
                        Logger.error(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture Failed.");
                        return false;
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }

                
            }else {
                Logger.error(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture Failed.");
                return false;
            }
            if(isModified){

                Logger.error(DEBUG_TAG,"ThemeEffect FxPictureEntity Load Picture Failed.");
                return false;
            }
            
        }else{
            return false;
        }
        return true;
        
    }

	
}
