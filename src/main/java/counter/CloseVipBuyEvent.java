package counter;

/**
 * Posted on greenrobot EventBus to close the VIP buy page.
 */
public class CloseVipBuyEvent {
}
