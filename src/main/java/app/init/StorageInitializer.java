package app.init;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.audiomix.FileManager;

/**
 * Creates the app's folders once storage may be written (after the storage permission): the
 * root, the workspace (drafts) and the material, theme, music, sticker and GIF folders.
 */
public class StorageInitializer {

    public static void init(Context context) {
        String[] dirs = {
                FileManager.getAppRootDir(),
                FileManager.getWorkspaceDir(),
                FileManager.getMaterialDir(),
                FileManager.getThemeNewDir(),
                FileManager.getAudioDir(),
                FileManager.getMusicPreloadDir(),
                FileManager.getSubtitleStyleDir(),
                FileManager.getGiphyDir(),
        };
        for (String dir : dirs) {
            if (!TextUtils.isEmpty(dir)) {
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }
}
