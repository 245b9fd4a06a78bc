/*
 * Holds paths under FileManager's external directory and a shared instance that is created lazily;
 * both scale helpers return 1 for any size.
 */
package app.encoder;

import app.audiomix.FileManager;

public class VideoStorage {
    private static final String baseDir = FileManager.getExternalDirPath();
    private static final String videoPath = baseDir + "/video.mp4";
    
    private static volatile VideoStorage instance = null;
    private static final Object lock = new Object();
    
    private VideoStorage(){
        
    }
    
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance.
     */
    public static VideoStorage getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoStorage();
                }
            }
        }
        return instance;
    }

    public static float scaleX(int width, int height) {
        return 1f;
    }

    public static float scaleY(int width, int height) {
        return 1f;
    }


}
