// Stand-in for ProtocolLib: the fields of one kind in a packet, by index; an unset field reads as null.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final List<T> values = new ArrayList<>();

    public T read(int index) {
        return index < values.size() ? values.get(index) : null;
    }

    public StructureModifier<T> write(int index, T value) {
        while (values.size() <= index) values.add(null);
        values.set(index, value);
        return this;
    }

    @Override
    public String toString() {
        return values.isEmpty() ? "" : values.toString();
    }
}
