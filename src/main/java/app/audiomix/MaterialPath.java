package app.audiomix;

import java.io.File;

/**
 * Where downloaded and bundled materials are unpacked: one folder per material type inside the
 * material folder of the app's hidden folder.
 */
public class MaterialPath {

    /**
     * Material folder, with a trailing separator.
     *
     * @param rootType 1 keeps it on the shared storage root, any other value in the app's own
     *                 files (as FileManager places the hidden folder)
     */
    public static String getMaterialDir(int rootType) {
        return FileManager.getHiddenAppRootDir(rootType == 1) + "material" + File.separator;
    }

    /** Folder of the materials of one type (6 subtitle styles, 7 sound effects, ...). */
    public static String getSubDir(String materialDir, int materialType) {
        return materialDir + materialType + File.separator;
    }
}
