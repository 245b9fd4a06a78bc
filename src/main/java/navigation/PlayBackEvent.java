package navigation;

/**
 * Posted on greenrobot EventBus when playback of a recording ends, to go back to the home page.
 */
public class PlayBackEvent {
}
