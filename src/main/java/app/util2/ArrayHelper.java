package app.util2;

import java.util.Arrays;
import java.util.List;

/** Array views and copies behind ArrayUtils. */
public class ArrayHelper {

    /** A fixed-size list view of the array. */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    /**
     * Copies source[start, end) into target at offset and returns target. Bits of {@code flags}
     * mark arguments left at their defaults: 2 offset (0), 4 start (0), 8 end (source length).
     */
    public static Object[] copyInto(Object[] source, Object[] target, int offset, int start, int end, int flags,
                                    Object marker) {
        if ((flags & 2) != 0) {
            offset = 0;
        }
        if ((flags & 4) != 0) {
            start = 0;
        }
        if ((flags & 8) != 0) {
            end = source.length;
        }
        System.arraycopy(source, start, target, offset, end - start);
        return target;
    }
}
