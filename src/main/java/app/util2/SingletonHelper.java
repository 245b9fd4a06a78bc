package app.util2;

import java.util.Collections;
import java.util.List;

/** One-element lists. */
public class SingletonHelper {

    /** An immutable list holding just {@code instance}. */
    public static <T> List<T> singletonList(T instance) {
        return Collections.singletonList(instance);
    }
}
