// Stand-in for ProtocolLib: one entity data value of a metadata packet (index, serializer, value).
package com.comphenix.protocol.wrappers;

/**
 * Only stores the three values, while ProtocolLib's class wraps the game's own data value.
 */
public class WrappedDataValue {
    private final int index;
    private final WrappedDataWatcher.Serializer serializer;
    private final Object value;

    public WrappedDataValue(int index, WrappedDataWatcher.Serializer serializer, Object value) {
        this.index = index;
        this.serializer = serializer;
        this.value = value;
    }

    public int getIndex() { return index; }
    public WrappedDataWatcher.Serializer getSerializer() { return serializer; }
    public Object getValue() { return value; }

    @Override
    public String toString() {
        return index + "=" + (value instanceof Byte b ? String.format("0x%02x", b) : value);
    }
}
