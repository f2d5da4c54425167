// Stand-in for ProtocolLib: gives the one packet manager of the stand-in server.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static ProtocolManager manager = new ProtocolManager();

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return manager;
    }

    /** A new server starts with a manager that has no listeners. */
    public static void reset() {
        manager = new ProtocolManager();
    }
}
