/*
 * Adapts an Integer-valued property to subclasses that implement the abstract int setter a(T,
 * int).
 */
package com.nineoldandroids.util;

public abstract class b_2<T> extends Property<T, Integer> {
    public abstract void a(T t, int i);
    public b_2(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        a(object, Integer.valueOf(value.intValue()));
    }
}
