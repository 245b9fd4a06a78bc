/*
 * Holds one compile-time integer constant for other ad code to share.
 */
package ads3;

public final class AdResources {
    public static final int LAYOUT_ADS = 2131755549;
}
