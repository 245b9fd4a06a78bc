package counter;

/**
 * Posted on greenrobot EventBus by the screenshot popup: "clickDel" when delete was tapped,
 * "confirmDel" when the delete was confirmed and the paint page should close.
 */
public class ClosePaintEvent {

    private final String action;

    public ClosePaintEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
