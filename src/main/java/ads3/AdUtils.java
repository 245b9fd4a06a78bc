package ads3;

import android.content.Context;

public class AdUtils {
    public static boolean debugEnabled = false;
    public static boolean enabled = false;

    /**
     * Underscore plus the last six characters, e.g. "abcdefgh" gives "_cdefgh"; shorter or null
     * input yields "".
     */
    public static String shortenId(String id) {
        try {
            return "_" + id.substring(id.length() - 6);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * In debug mode returns prefix, "==" and the last six characters of the id's tail; otherwise
     * magic, or "" when magic is null or empty.
     */
    public static String buildAdKey(Context context, String magic, String prefix, String id) {
        if (debugEnabled) {
            if (prefix.equals("facebook")) {
                String temp = id.substring(id.lastIndexOf("_") + 1, id.length());
                id = temp.substring(temp.length() - 6, temp.length());
            }
            if (prefix.equals("admob")) {
                // For example "x/1234567890" with prefix admob gives "admob==567890"; a tail under
                // six characters throws.
                String temp2 = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = temp2.substring(temp2.length() - 6, temp2.length());
            }
            if (prefix.equals("am")) {
                String temp3 = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = temp3.substring(temp3.length() - 6, temp3.length());
            }
            if (prefix.equals("amd")) {
                String temp4 = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = temp4.substring(temp4.length() - 6, temp4.length());
            }
            return prefix + "==" + id;
        } else if (magic == null || magic.equals("")) {
            return "";
        } else {
            return magic;
        }
    }
}
