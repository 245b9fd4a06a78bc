/*
 * Property for Integer values that unboxes each set call into setValue's int; a null value throws
 * NullPointerException there.
 */
package property;

public abstract class IntegerProperty<T> extends Property<T, Integer> {
    public abstract void setValue(T object, int value);

    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value.intValue());
    }
}
