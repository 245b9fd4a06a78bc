package events;

/**
 * Posted on greenrobot EventBus after the no-watermark feature was bought; the tools page refreshes its badge.
 */
public class WatermarksEvent {
}
