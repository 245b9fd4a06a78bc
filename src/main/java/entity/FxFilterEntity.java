package entity;

import java.io.Serializable;

/**
 * The filter set on a clip: its id and list position, and the time range (seconds) it covers.
 */
public class FxFilterEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int filterId;
    public int index;
    public float startTime;
    public float endTime;
    public boolean isTheme;

    @Override
    public String toString() {
        return "FxFilterEntity[" + filterId + " " + startTime + "-" + endTime + "]";
    }
}
