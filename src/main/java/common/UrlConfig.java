package common;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Base address of the self-serve ad server: the app's server (ConfigServer setting).
 */
public class UrlConfig {

    public static String getBaseUrl() {
        return ConfigServer.getZoneUrl(false);
    }
}
