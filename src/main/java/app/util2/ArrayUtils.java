/*
 * Static entry points that forward each call, with its arguments unchanged, to ArrayHelper or
 * ArrayUtilsBase and return the result. The class adds no logic and, being final, cannot be
 * extended.
 */
package app.util2;

import java.util.Comparator;
import java.util.List;

public final class ArrayUtils extends ArrayUtilsBase {

    public static <T> List<T> asList(T[] array) {
        return ArrayHelper.asList(array);
    }

    /**
     * All seven arguments are passed on in order, so ArrayHelper.copyInto alone defines their
     * meaning.
     */
    public static Object[] copyInto(Object[] source, Object[] target, int offset, int start, int end, int flags,
            Object marker) {
        return ArrayHelper.copyInto(source, target, offset, start, end, flags, marker);
    }

    public static <T> boolean contains(T[] array, T element) {
        return ArrayUtilsBase.contains(array, element);
    }

    public static char first(char[] array) {
        return ArrayUtilsBase.first(array);
    }

    public static <T> T firstElement(T[] array) {
        return ArrayUtilsBase.firstElement(array);
    }

    public static <T> List<T> sortedAsList(T[] array, Comparator<? super T> comparator) {
        return ArrayUtilsBase.sortedAsList(array, comparator);
    }
}
