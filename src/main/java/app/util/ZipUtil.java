package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.storage.ScopedInputStreams;
import app.storage.ScopedOutputStreams;
import com.obsavel.videoeditor.tool.Logger;
import util.FileUtil;

public class ZipUtil {
    /**
     * path is the parent directory ending in a separator, and target is the entry name relative to
     * it. An empty directory gets its own entry ending in a separator so that it survives
     * extraction.
     */
    private static void zipFiles(String path, String target, ZipOutputStream zos) throws Exception {
        Logger.verbose("XZip", "ZipFiles(String, String, ZipOutputStream)");
        if (zos == null) {
            return;
        }
        File file = new File(path + target);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(target);
            InputStream is = ScopedInputStreams.openInput(file);
            zos.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            int r;
            while ((r = is.read(buffer)) != -1) {
                zos.write(buffer, 0, r);
            }
            is.close();
            zos.closeEntry();
        } else {
            String fileList[] = file.list();
            if(fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(target + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                zipFiles(path, target + File.separator + fileList[i], zos);
            }
        }
    }

    public static void zipFolder(String dirPath, String zipPath) throws Exception {
        Logger.verbose("XZip", "ZipFolder(String, String)");
        ZipOutputStream zos = new ZipOutputStream(ScopedOutputStreams.openOutput(zipPath));
        File file = new File(dirPath);
        // Entries keep the top-level folder name. Example: dirPath /a/b/music gives entries such
        // as "music/x.mp3".
        zipFiles(file.getParent() + File.separator, file.getName(), zos);
        zos.finish();
        zos.close();
    }

    /**
     * Creates the parent directories for a "/"-separated name and returns the file without
     * creating it.
     */
    public static File createFile(String folderPath, String fileName) {
        File desFile = new File(folderPath);
        String[] names = fileName.split("/");
        if (names.length > 1) {
            for (int i = 0; i < names.length - 1; i++) {
                desFile = new File(desFile, names[i]);
            }
        }
        if (!desFile.exists()) {
            desFile.mkdirs();
        }
        desFile = new File(desFile, names[names.length - 1]);
        return desFile;
    }

    public static void unzip(String zipFileName, String outputDirectory, boolean deleteExist) throws IOException {
        ZipFile zipFile = new ZipFile(zipFileName);
        Enumeration<?> e = zipFile.entries();
        ZipEntry zipEntry = null;
        int BUFFER = 1024;
        byte[] buf = new byte[BUFFER];
        int readedBytes = 0;
        while (e.hasMoreElements()) {
            try {
                zipEntry = (ZipEntry) e.nextElement();
                // skip entries whose names resolve outside the output directory
                String outputRoot = new File(outputDirectory).getCanonicalPath() + File.separator;
                // The trailing separator stops a sibling such as "out2" from passing the prefix
                // test for "out".
                if (!new File(outputDirectory, zipEntry.getName()).getCanonicalPath().startsWith(outputRoot)) {
                    continue;
                }
                // A directory entry only removes a plain file that is in its way; directories are
                // actually created by createFile() when the files inside them are extracted.
                if (zipEntry.isDirectory()) {
                    File dirFile = new File(outputDirectory + File.separator + zipEntry.getName());
                    if (dirFile.exists() && !dirFile.isDirectory()) {
                        dirFile.delete();
                    }
                } else {
                    File desFile = createFile(outputDirectory, zipEntry.getName());
                    if (deleteExist) {
                        if (desFile.exists()) {
                            try {
                                FileUtil.deleteFile(desFile);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    OutputStream os = new BufferedOutputStream(ScopedOutputStreams.openOutput(desFile));

                    while ((readedBytes = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readedBytes);
                    }
                    is.close();
                    os.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        zipFile.close();
    }

    public static void zip(String dirPath, String zipPath) throws Exception {
        zipFolder(dirPath, zipPath);
    }
}
