package app.util2;

import java.util.LinkedHashMap;
import java.util.Map;

import app.tuples.KeyValue;

/** Maps from key-value pairs. */
public class MapHelper {

    /** The pairs as a map in iteration order; a later pair wins for a repeated key. */
    public static <K, V> Map<K, V> toMap(Iterable<? extends KeyValue<? extends K, ? extends V>> iterable) {
        Map<K, V> map = new LinkedHashMap<>();
        if (iterable != null) {
            for (KeyValue<? extends K, ? extends V> pair : iterable) {
                map.put(pair.getKey(), pair.getValue());
            }
        }
        return map;
    }
}
