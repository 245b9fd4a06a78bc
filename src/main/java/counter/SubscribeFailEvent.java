package counter;

/**
 * Posted on greenrobot EventBus when a subscription purchase fails or is cancelled.
 */
public class SubscribeFailEvent {
}
