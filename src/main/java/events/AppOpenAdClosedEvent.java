package events;

/**
 * Posted on greenrobot EventBus when the app-open ad was closed.
 */
public class AppOpenAdClosedEvent {
}
