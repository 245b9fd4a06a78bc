package app.util2;

import java.util.Collection;

/** Sizes of iterables. */
public class IterableHelper {

    /** The element count of a collection; {@code defaultCount} for other iterables (size unknown). */
    public static <T> int countOf(Iterable<? extends T> iterable, int defaultCount) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultCount;
    }
}
