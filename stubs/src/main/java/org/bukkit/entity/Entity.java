// Stand-in for the Paper API: an entity with an id, a place, a velocity and a fall distance; it does not move by itself.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataValue;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final int id = Bukkit.getServer().nextEntityId();
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private boolean glowing;

    public Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
    /**
     * Always true, even for an entity no longer in the world; Paper gives false once it is removed
     * or dead.
     */
    public boolean isValid() { return true; }
    public boolean isGlowing() { return glowing; }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
        sendFlags();
    }

    /** The entity flags byte of its metadata: 0x20 invisible, 0x40 glowing. */
    protected byte flags() {
        // Only the glowing bit is set here; the game's flags byte also carries fire, sneaking,
        // sprinting, swimming and elytra bits.
        return (byte) (glowing ? 0x40 : 0);
    }

    /** Sends the flags, as ENTITY_METADATA data value 0, to each other online player who can see this entity. */
    protected void sendFlags() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p == this || !p.canSee(this)) continue;
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
            packet.getIntegers().write(0, id);
            List<WrappedDataValue> values = new ArrayList<>();
            values.add(new WrappedDataValue(0, new WrappedDataWatcher.Serializer(), flags()));
            packet.getDataValueCollectionModifier().write(0, values);
            ProtocolLibrary.getProtocolManager().sendServerPacket(p, packet);
        }
    }

    @Override
    public String toString() {
        return id + " " + type + " " + location + " velocity " + velocity + " fall " + fallDistance;
    }
}
