package counter;

/**
 * Posted on greenrobot EventBus when the pro (VIP) status changes; the settings page refreshes its pro badge.
 */
public class ProStatusChangedEvent {
}
