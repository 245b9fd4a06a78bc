package app.util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Read-only lists. */
public class ListHelper {

    private static List<Object> empty;

    /** Prepares the shared empty list. */
    public static synchronized void init() {
        if (empty == null) {
            empty = Collections.emptyList();
        }
    }

    /** An immutable list of the elements (the shared empty list for none). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> listOf(T... elements) {
        if (elements == null || elements.length == 0) {
            init();
            return (List<T>) empty;
        }
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(elements)));
    }

    public static <T> List<T> unmodifiableList(List<? extends T> list) {
        return Collections.unmodifiableList(list);
    }
}
