package event;

/**
 * Posted (sticky) on greenrobot EventBus once ad initialisation may start.
 */
public class AdInitEvent {
}
