package counter;

/**
 * Posted on greenrobot EventBus to make pages re-read the VIP gates and refresh their pro badges.
 */
public class RefreshEvent {
}
