package com.nineoldandroids.util;

/**
 * Float-valued property whose subclasses implement only the primitive float setter; the boxed
 * setter below forwards to it.
 */
public abstract class a_2<T> extends Property<T, Float> {
    public abstract void a(T t, float f);

    public a_2(String name) {
        super(Float.class, name);
    }

    // Unboxes the value and hands it to the primitive setter.
    @Override
    public final void set(T object, Float value) {
        a(object, value.floatValue());
    }
}
