package app.billing;

/**
 * Work run once a delayed billing refresh has had time to finish.
 */
public interface DelayedTask {
    void onComplete();
}
