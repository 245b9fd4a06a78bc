package counter;

/**
 * Posted on greenrobot EventBus after the floating record window was switched on from the
 * instructions page.
 */
public class Logger {
}
