package events;

/**
 * Posted on greenrobot EventBus after the compress feature was bought; the tools page refreshes its badge.
 */
public class CompressBuyEvent {
}
