// Stand-in for ProtocolLib: the packet types that the plugin listens to or sends.
package com.comphenix.protocol;

/**
 * Only five server packet types, each carrying just a name, unlike ProtocolLib's full set.
 */
public final class PacketType {
    public static final class Play {
        public static final class Server {
            public static final PacketType ENTITY_SOUND = new PacketType("ENTITY_SOUND");
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT");
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA");
            public static final PacketType PLAYER_INFO_REMOVE = new PacketType("PLAYER_INFO_REMOVE");
            public static final PacketType WORLD_PARTICLES = new PacketType("WORLD_PARTICLES");
        }
    }

    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
