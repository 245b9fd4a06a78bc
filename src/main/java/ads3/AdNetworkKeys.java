package ads3;

/**
 * Fixed, ordered key lists; EMPTY_KEYS holds one empty string, so its length is 1, not 0.
 */
public class AdNetworkKeys {
    public static final String[] ADMOB_DEF_KEYS = new String[]{"ADMOB_DEF"};
    public static final String[] ADMOB_DEFAULT_KEYS = new String[]{"ADMOB_DEF"};
    public static final String[] ADMOB_KEYS = new String[]{"ADMOB_DEF"};
    public static final String[] EMPTY_KEYS = new String[]{""};
    public static final String[] FACEBOOK_FIRST_KEYS = new String[]{"FACEBOOK", "FACEBOOK_DEF", "ADMOB_DEF"};
    public static final String[] FACEBOOK_KEYS = new String[]{"FACEBOOK"};
    public static final String[] FALLBACK_KEYS = new String[]{"ADMOB_DEF", "FACEBOOK", "FACEBOOK_DEF"};
    public static final String[] MIXED_KEYS = new String[]{"FACEBOOK", "ADMOB_DEF", "FACEBOOK_DEF"};
    public static final String PREFIX = "a";
    public static final String[] PRIORITY_KEYS = new String[]{"ADMOB_DEF", "FACEBOOK_DEF", "FACEBOOK_HIGH"};
}
