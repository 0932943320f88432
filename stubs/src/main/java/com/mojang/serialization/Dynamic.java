// Stand-in for Mojang's libraries (datafixerupper, authlib): plain, only the members this project calls.
package com.mojang.serialization;

/** A value with the operations that read and write its format. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
