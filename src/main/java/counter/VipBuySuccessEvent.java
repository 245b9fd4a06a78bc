package counter;

/**
 * Posted on greenrobot EventBus after a VIP purchase succeeds; subscribers drop watermarks, ads and buy banners.
 */
public class VipBuySuccessEvent {
}
