package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * URL-encoding of texts (used for keys and file names) and MD5 of files.
 */
public class UrlEncoder {

    /** URL-encodes {@code text} in {@code charset} (UTF-8 when null or unknown); "" for null text. */
    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException impossible) {
                return text;
            }
        }
    }

    /** Lower-case hex MD5 of a file's bytes; "" when it cannot be read. */
    public static String fileMd5(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing more to release
                }
            }
        }
    }
}
