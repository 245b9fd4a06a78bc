/*
 * Adds the elements of an iterable or an array to a collection one at a time; a null source adds
 * nothing and returns false.
 */
package app.util2;

import java.util.Collection;

/** Adding many elements at once. */
public class CollectionHelper {

    /** Adds every element; true when the collection changed. */
    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> iterable) {
        if (iterable == null) {
            return false;
        }
        boolean changed = false;
        for (T item : iterable) {
            // The |= keeps changed true after any successful add, even when later adds are
            // rejected as duplicates.
            changed |= collection.add(item);
        }
        return changed;
    }

    public static <T> boolean addAllArray(Collection<? super T> collection, T[] array) {
        if (array == null) {
            return false;
        }
        boolean changed = false;
        for (T item : array) {
            changed |= collection.add(item);
        }
        return changed;
    }
}
