package event;

/**
 * Posted on greenrobot EventBus when a watermark edit page enters (true) or leaves (false) full
 * screen.
 */
public class FullScreenEvent {

    private final boolean fullScreen;

    public FullScreenEvent(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
