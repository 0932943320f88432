// Small working replacement for the ProtocolLib plug-in: reads and writes an object's fields by index through reflection.
package com.comphenix.protocol.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StructureModifier<T> {
    private final Object target;
    private final List<Field> fields;

    /** Every instance field of the target's class and its superclasses, superclass fields first. */
    public StructureModifier(Object target) {
        this(target, instanceFields(target.getClass()));
    }

    private StructureModifier(Object target, List<Field> fields) {
        this.target = target;
        this.fields = fields;
    }

    private static List<Field> instanceFields(Class<?> type) {
        List<Field> fields = type.getSuperclass() == null ? new ArrayList<>() : instanceFields(type.getSuperclass());
        Arrays.stream(type.getDeclaredFields()).filter(f -> !Modifier.isStatic(f.getModifiers())).forEach(fields::add);
        return fields;
    }

    /** The fields whose declared type is the given type or a subtype of it. */
    public <R> StructureModifier<R> withType(Class<?> type) {
        return new StructureModifier<>(target, fields.stream().filter(f -> type.isAssignableFrom(f.getType())).toList());
    }

    public int size() {
        return fields.size();
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        try {
            Field field = fields.get(index);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public StructureModifier<T> write(int index, T value) {
        try {
            Field field = fields.get(index);
            field.setAccessible(true);
            field.set(target, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
