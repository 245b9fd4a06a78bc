/*
 * Named accessor on an object of type T; subclasses must implement get, while set throws unless a
 * subclass overrides it.
 */
package property;

public abstract class Property<T, V> {
    private final String name;

    public abstract V get(T t);

    public Property(Class<V> type, String name) {
        this.name = name;
    }

    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }

    public String getName() {
        return this.name;
    }
}
