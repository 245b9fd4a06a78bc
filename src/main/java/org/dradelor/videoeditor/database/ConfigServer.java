package org.dradelor.videoeditor.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * URLs of the app's backend. The base URL is a setting read on every call: the system property
 * {@link #SERVER_URL_PROPERTY}, else the default shared preference of the same name. With
 * {@link #isConnRelUrl} cleared (the debug switch in the settings screen) the test server
 * {@link #SERVER_TEST_URL_PROPERTY} is used when one is set. Without any setting the base is
 * empty and no request reaches a server.
 * <p>
 * Shapes built on the base: the zone (materials, Discover pages) is the base itself; method
 * calls ("getMaterialList&amp;...", "getAppStartCfg&amp;...", "getAppVerRedDot&amp;...") are appended
 * to base + {@link #METHOD_PATH}; stored files are under base + {@link #FILE_PATH}.
 */
public class ConfigServer {
    public static final String SERVER_URL_PROPERTY = "videoeditor.server.url";
    public static final String SERVER_TEST_URL_PROPERTY = "videoeditor.server.test.url";
    public static final String METHOD_PATH = "/api.htm?method=";
    public static final String FILE_PATH = "/files/";

    /** True: the release server; false: the test server when one is configured. */
    public static boolean isConnRelUrl = true;

    private static String setting(String key) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            Context context = VideoEditorApplication.getInstance();
            if (context != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                value = sp.getString(key, null);
            }
        }
        return value == null ? "" : value.trim();
    }

    private static String baseUrl(boolean release) {
        String url = release ? "" : setting(SERVER_TEST_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = setting(SERVER_URL_PROPERTY);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Base of the material zone, no trailing slash.
     *
     * @param release true to use the release server whatever the debug switch says
     */
    public static String getZoneUrl(boolean release) {
        return baseUrl(release || isConnRelUrl);
    }

    /** Base of the Discover web pages. */
    public static String getVSZoneUrl() {
        return getZoneUrl(false);
    }

    /** Prefix of material method calls; the method name and its parameters follow. */
    public static String getMaterialUrl(boolean release) {
        return getZoneUrl(release) + METHOD_PATH;
    }

    /** Prefix of the app-start configuration call. */
    public static String getAdsUrl() {
        return getZoneUrl(false) + METHOD_PATH;
    }

    /** Prefix of the app-icon badge call. */
    public static String getBadgeAppIconUrl() {
        return getZoneUrl(false) + METHOD_PATH;
    }

    /** Folder of stored files, with a trailing slash. */
    public static String getZoneFileUrl() {
        return getZoneUrl(false) + FILE_PATH;
    }

    /**
     * The ffmpeg library to download: type 1 the ARMv6 build, any other the x86 build, named as
     * SoDownloadTask stores them.
     */
    public static String getSoDownloadUrl(int type) {
        return getZoneFileUrl() + "so/" + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }
}
