package app.util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Array helpers behind ArrayUtils. */
public class ArrayUtilsBase {

    public static <T> boolean contains(T[] array, T element) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? element == null : item.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /** The first char; throws NoSuchElementException for an empty array. */
    public static char first(char[] array) {
        if (array == null || array.length == 0) {
            throw new java.util.NoSuchElementException("Array is empty.");
        }
        return array[0];
    }

    /** The first element, or null for a null or empty array. */
    public static <T> T firstElement(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }

    /** A sorted copy of the array as a list. */
    public static <T> List<T> sortedAsList(T[] array, Comparator<? super T> comparator) {
        if (array == null) {
            return Collections.emptyList();
        }
        T[] copy = Arrays.copyOf(array, array.length);
        Arrays.sort(copy, comparator);
        return new ArrayList<>(Arrays.asList(copy));
    }
}
