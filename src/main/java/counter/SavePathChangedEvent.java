package counter;

/**
 * Posted on greenrobot EventBus after the recording save path changed.
 */
public class SavePathChangedEvent {
}
