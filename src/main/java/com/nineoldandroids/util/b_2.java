package com.nineoldandroids.util;

/**
 * Integer-valued property; passes Integer.class to the base as its value type.
 */
public abstract class b_2<T> extends c<T, Integer> {
    public b_2(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void a(T object, Integer value) {
        a(object, Integer.valueOf(value.intValue()));
    }
}
