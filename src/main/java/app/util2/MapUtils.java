/*
 * A final facade whose two static methods forward unchanged to HashHelper.hashInt and
 * MapHelper.toMap.
 */
package app.util2;

import java.util.Map;

import app.tuples.KeyValue;

public final class MapUtils extends MapUtilsBase {

    public static int hashInt(int hashCode) {
        return HashHelper.hashInt(hashCode);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends KeyValue<? extends K, ? extends V>> iterable) {
        return MapHelper.toMap(iterable);
    }
}
