package event;

/**
 * Posted on greenrobot EventBus when a personalized watermark was saved; fromToolsWindow tells
 * whether the editor was opened from the floating tools window.
 */
public class PersonalizeWatermarkEvent {

    private final boolean fromToolsWindow;

    public PersonalizeWatermarkEvent(boolean fromToolsWindow) {
        this.fromToolsWindow = fromToolsWindow;
    }

    public boolean isFromToolsWindow() {
        return fromToolsWindow;
    }
}
