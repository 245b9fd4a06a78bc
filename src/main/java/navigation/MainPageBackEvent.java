package navigation;

/**
 * Posted on greenrobot EventBus to go back to the home page.
 */
public class MainPageBackEvent {
}
