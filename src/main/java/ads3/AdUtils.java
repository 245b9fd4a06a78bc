/*
 * Builds short ad identifiers; a static debug flag switches buildAdKey between a readable
 * prefix-plus-id form and the key the caller supplies.
 */
package ads3;

import android.content.Context;

public class AdUtils {
    public static boolean debugEnabled = false;
    public static boolean enabled = false;

    /**
     * Returns an underscore plus the last six characters, so "abcdefgh" gives "_cdefgh"; a null or
     * shorter id throws inside and yields an empty string.
     */
    public static String shortenId(String id) {
        try {
            return "_" + id.substring(id.length() - 6);
        } catch (Exception e) {
            return "";
        }
    }

    public static String buildAdKey(Context context, String magic, String prefix, String id) {
        if (debugEnabled) {
            // For these four prefixes, keeps the last six characters after the final separator, so
            // admob with "x/abcdefgh" gives "admob==cdefgh"; a tail under six characters throws.
            if (prefix.equals("facebook")) {
                String tail = id.substring(id.lastIndexOf("_") + 1, id.length());
                id = tail.substring(tail.length() - 6, tail.length());
            }
            if (prefix.equals("admob")) {
                String tail = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = tail.substring(tail.length() - 6, tail.length());
            }
            if (prefix.equals("am")) {
                String tail = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = tail.substring(tail.length() - 6, tail.length());
            }
            if (prefix.equals("amd")) {
                String tail = id.substring(id.lastIndexOf("/") + 1, id.length());
                id = tail.substring(tail.length() - 6, tail.length());
            }
            return prefix + "==" + id;
        } else if (magic == null || magic.equals("")) {
            return "";
        } else {
            return magic;
        }
    }
}
