package counter;

/**
 * Posted on greenrobot EventBus when the recording resolution setting changes; the settings page refreshes its label.
 */
public class ResolutionChangedEvent {
}
