/*
 * Collects public static arrays of ad network channel names for callers to choose from when
 * deciding which networks serve a slot. Several arrays hold the same single entry, and two are
 * taken from a config class elsewhere. The arrays are public and mutable, so changing an element
 * changes it for every user.
 */
package ads3;

public class AdNetworkKeys {
    public static final String[] ADMOB_DEF_KEYS = new String[]{"ADMOB_DEF"};
    public static final String[] ADMOB_DEFAULT_KEYS = new String[]{"ADMOB_DEF"};
    public static final String[] ADMOB_KEYS = new String[]{"ADMOB_DEF"};
    /** Channels whose slot is served by AdMob alone. */
    public static final String[] ADMOB_ONLY = ADMOB_KEYS;
    /** App-open ad channels used until the backend names others. */
    public static final String[] OPEN_ADS = new String[]{"ADMOB_DEF"};
    public static final String[] MATERIAL_LIST_ADS = com.obsavel.videoeditor.ads.AdConfig.MATERIAL_LIST_ADS;
    public static final String[] MySTUDIO_ADS = com.obsavel.videoeditor.ads.AdConfig.MySTUDIO_ADS;
    public static final String[] EMPTY_KEYS = new String[]{""};
    /**
     * Arrays keep their listed order, which differs between them: this one puts two Facebook
     * channels before the AdMob one, while FALLBACK_KEYS puts AdMob first.
     */
    public static final String[] FACEBOOK_FIRST_KEYS = new String[]{"FACEBOOK", "FACEBOOK_DEF", "ADMOB_DEF"};
    public static final String[] FACEBOOK_KEYS = new String[]{"FACEBOOK"};
    public static final String[] FALLBACK_KEYS = new String[]{"ADMOB_DEF", "FACEBOOK", "FACEBOOK_DEF"};
    public static final String[] MIXED_KEYS = new String[]{"FACEBOOK", "ADMOB_DEF", "FACEBOOK_DEF"};
    public static final String PREFIX = "a";
    public static final String[] PRIORITY_KEYS = new String[]{"ADMOB_DEF", "FACEBOOK_DEF", "FACEBOOK_HIGH"};
}
