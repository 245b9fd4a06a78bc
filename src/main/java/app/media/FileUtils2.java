/*
 * Small file helpers: take the text after the last dot of a path, and read a whole file or stream
 * into a UTF-8 string. readFileToString opens the file through ScopedInputStreams and passes the
 * stream to readStreamToString, which drains it in 1 KB chunks.
 */
package app.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils2 {
    public static String getFileExtension(String path) {
        String fileExt = "";
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        // "clip.mp4" gives "mp4"; with no dot, lastIndexOf returns -1 and the whole path comes
        // back.
        int point = path.lastIndexOf('.');
        fileExt = path.substring(point + 1);
        return fileExt;
    }

    public static String readFileToString(String strFilePath) {
        String content = null;
        // Returns null for a null path, a path that File.exists reports missing, or any read
        // error.
        if (strFilePath == null) {
            return content;
        }
        File file = new File(strFilePath);
        if (!file.exists()) {
            return content;
        }
        try {
            InputStream instream = app.storage.ScopedInputStreams.openInput(strFilePath);
            content = readStreamToString(instream);
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Closes the stream it was given after reaching the end; read errors propagate to the caller.
     */
    public static String readStreamToString(InputStream instream) throws Exception {
        ByteArrayOutputStream dataout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = instream.read(buffer)) != -1) {
            dataout.write(buffer, 0, len);
        }
        dataout.close();
        instream.close();
        return new String(dataout.toByteArray(), "UTF-8");
    }
}
