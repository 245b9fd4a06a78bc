package callback;

/**
 * Marks the listener MainPagerActivity hands to the parts that report back to it.
 */
public interface ActivityCallback {
}
