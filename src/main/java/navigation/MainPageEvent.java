package navigation;

/**
 * Posted on greenrobot EventBus to bring the home page to the front.
 */
public class MainPageEvent {
}
