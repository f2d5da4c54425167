// Stand-in for ProtocolLib: holds the serializer of entity data values.
package com.comphenix.protocol.wrappers;

public final class WrappedDataWatcher {
    private WrappedDataWatcher() {
    }

    /** How a data value of one Java type is written to the client. */
    public static final class Serializer {
    }
}
