// Stand-in for ProtocolLib: holds the serializer type of entity data values.
package com.comphenix.protocol.wrappers;

public final class WrappedDataWatcher {
    private WrappedDataWatcher() {
    }

    /** How a data value of one Java type is written to the client. */
    public static final class Serializer {
        private final Class<?> type;

        public Serializer(Class<?> type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type.getSimpleName();
        }
    }
}
