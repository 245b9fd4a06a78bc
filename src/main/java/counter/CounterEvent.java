package counter;

/**
 * Posted on greenrobot EventBus when the recorder service starts its countdown.
 */
public class CounterEvent {
}
