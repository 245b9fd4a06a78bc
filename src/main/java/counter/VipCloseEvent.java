package counter;

/**
 * Posted on greenrobot EventBus when the keep-VIP dialog is closed.
 */
public class VipCloseEvent {
}
