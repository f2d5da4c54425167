// Stand-in for ProtocolLib: hands each packet the server sends to the listeners of its type, then to the player unless cancelled.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
    }

    public void removePacketListeners(JavaPlugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    /** Each listener of the packet's type, lowest priority first, gets its own event; the player gets the packet if none cancels it. */
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        boolean cancelled = false;
        List<PacketAdapter> matching = new ArrayList<>();
        for (PacketAdapter l : listeners) if (l.getTypes().contains(packet.getType())) matching.add(l);
        matching.sort(Comparator.comparing(PacketAdapter::getPriority));
        for (PacketAdapter l : matching) {
            PacketEvent event = new PacketEvent(packet, receiver);
            l.onPacketSending(event);
            cancelled |= event.isCancelled();
        }
        if (!cancelled) receiver.receive(packet);
    }
}
