package counter;

/**
 * Posted on greenrobot EventBus when the user applies another app theme; subscribers redraw the bubble and theme labels.
 */
public class ThemeChangedEvent {
}
