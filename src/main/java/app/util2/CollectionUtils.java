/*
 * Static list, set and iterable helpers gathered in one final class. Each method forwards its
 * arguments unchanged to SingletonHelper, ListHelper, IterableHelper, CollectionHelper or
 * CollectionUtilsBase, returns that result and adds no checks of its own.
 */
package app.util2;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionUtils extends CollectionUtilsBase {

    public static <T> List<T> singletonList(T instance) {
        return SingletonHelper.singletonList(instance);
    }

    /**
     * Varargs: callers may pass separate elements or one array, and either way ListHelper.listOf
     * receives an array.
     */
    public static <T> List<T> listOf(T... elements) {
        return ListHelper.listOf(elements);
    }

    public static <T> List<T> unmodifiableList(List<? extends T> list) {
        return ListHelper.unmodifiableList(list);
    }

    /**
     * Only runs ListHelper.init; this class holds no state of its own.
     */
    public static void init() {
        ListHelper.init();
    }

    /**
     * defaultCount is handed on unchanged, so IterableHelper decides how it is used.
     */
    public static <T> int countOf(Iterable<? extends T> iterable, int defaultCount) {
        return IterableHelper.countOf(iterable, defaultCount);
    }

    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> iterable) {
        return CollectionHelper.addAll(collection, iterable);
    }

    public static <T> boolean addAllArray(Collection<? super T> collection, T[] array) {
        return CollectionHelper.addAllArray(collection, array);
    }

    public static <T> T firstElement(List<? extends T> list) {
        return CollectionUtilsBase.firstElement(list);
    }

    public static <T> T lastElement(List<? extends T> list) {
        return CollectionUtilsBase.lastElement(list);
    }

    public static <T> T getFirst(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.getFirst(iterable);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.toList(iterable);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.toSet(iterable);
    }
}
