package counter;

/**
 * Posted on greenrobot EventBus when a full-screen page opens ("hidden") or closes ("show"), so
 * the home page hides or shows its record button and floating views.
 */
public class FloatVisibilityEvent {

    private final String visibility;

    public FloatVisibilityEvent(String visibility) {
        this.visibility = visibility;
    }

    public String getVisibility() {
        return visibility;
    }
}
