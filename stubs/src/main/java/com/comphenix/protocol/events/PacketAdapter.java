// Stand-in for ProtocolLib: a plugin's listener for outgoing packets of some types.
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles outgoing packets only; ProtocolLib's adapter also takes incoming ones through
 * onPacketReceiving.
 */
public abstract class PacketAdapter {
    private final JavaPlugin plugin;
    private final ListenerPriority priority;
    private final List<PacketType> types;

    protected PacketAdapter(JavaPlugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = List.of(types);
    }

    public JavaPlugin getPlugin() { return plugin; }
    public ListenerPriority getPriority() { return priority; }
    public List<PacketType> getTypes() { return types; }

    public void onPacketSending(PacketEvent event) {
    }
}
