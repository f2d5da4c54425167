// Stand-in for ProtocolLib: a packet's fields, read and written by index per kind.
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedDataValue;

public class PacketContainer {
    private final PacketType type;
    /**
     * Each kind keeps a separate list, so getIntegers writes never show in getModifier; in
     * ProtocolLib both views share packet fields.
     */
    private final StructureModifier<Object> modifier = new StructureModifier<>();
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<Double> doubles = new StructureModifier<>();
    private final StructureModifier<List<WrappedDataValue>> dataValues = new StructureModifier<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() { return type; }
    public StructureModifier<Object> getModifier() { return modifier; }
    public StructureModifier<Integer> getIntegers() { return integers; }
    public StructureModifier<Double> getDoubles() { return doubles; }
    public StructureModifier<List<WrappedDataValue>> getDataValueCollectionModifier() { return dataValues; }

    @Override
    public String toString() {
        return type + " " + modifier + integers + doubles + dataValues;
    }
}
