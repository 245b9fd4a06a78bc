package event;

/**
 * One message of the app's own event bus: the int code it was posted under and the object posted
 * with it (may be null).
 */
public class EventMessage {

    private final int code;
    private final Object data;

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
