package event;

/**
 * Posted on greenrobot EventBus when an ad finished loading, so a page waiting for it can show it.
 */
public class AdLoadEvent {
}
