package event;

/**
 * Posted on greenrobot EventBus to make the home page refresh its storage bar.
 */
public class MemoryInfoEvent {
}
