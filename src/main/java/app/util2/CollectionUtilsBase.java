package app.util2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Collection helpers behind CollectionUtils. */
public class CollectionUtilsBase {

    /** The first element, or null for a null or empty list. */
    public static <T> T firstElement(List<? extends T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The last element, or null for a null or empty list. */
    public static <T> T lastElement(List<? extends T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The first element iterated, or null when there is none. */
    public static <T> T getFirst(Iterable<? extends T> iterable) {
        if (iterable == null) {
            return null;
        }
        Iterator<? extends T> it = iterable.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        List<T> list = new ArrayList<>();
        CollectionHelper.addAll(list, iterable);
        return list;
    }

    /** The elements in iteration order without duplicates. */
    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        Set<T> set = new LinkedHashSet<>();
        CollectionHelper.addAll(set, iterable);
        return set;
    }
}
