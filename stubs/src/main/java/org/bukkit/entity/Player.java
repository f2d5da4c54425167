// Stand-in for the Paper API: an online player, who keeps what it is sent and its own tab list and hidden players.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> tabList = new LinkedHashSet<>();
    private final Map<Advancement, AdvancementProgress> advancements = new HashMap<>();
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> actionBars = new ArrayList<>();
    private final List<PacketContainer> packets = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;

    /** An offline-mode player: the UUID comes from the name. */
    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public Component displayName() { return Component.text(name); }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public Set<UUID> getTabList() { return tabList; }
    public List<Component> getMessages() { return messages; }
    public List<Component> getActionBars() { return actionBars; }
    public List<PacketContainer> getPackets() { return packets; }

    /** Ops have every permission; others none. */
    public boolean hasPermission(String permission) {
        // Paper also grants non-ops permissions whose default is true, and ops can lack ones that
        // default to false.
        return op;
    }

    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    public void sendMessage(Component message) {
        messages.add(message);
        Bukkit.getServer().print(name + " <- " + Server.plain(message));
    }

    public void sendActionBar(Component message) {
        actionBars.add(message);
        Bukkit.getServer().print(name + " <- [action bar] " + Server.plain(message));
    }

    /** A packet that got past the packet listeners; an info-remove takes its players out of this tab list. */
    public void receive(PacketContainer packet) {
        packets.add(packet);
        if (packet.getType() == PacketType.Play.Server.PLAYER_INFO_REMOVE) {
            for (Object uuid : (List<?>) packet.getModifier().read(0)) tabList.remove(uuid);
        }
        Bukkit.getServer().print(name + " <- " + packet);
    }

    public boolean canSee(Entity entity) {
        return !hidden.contains(entity.getUniqueId());
    }

    public Set<UUID> getHiddenPlayers() {
        return hidden;
    }

    /** Hides the player and sends this player a PLAYER_INFO_REMOVE for it; hiding one already hidden does nothing. */
    public void hidePlayer(JavaPlugin plugin, Player player) {
        // The plugin is ignored; Paper counts hides per plugin and shows the player again only
        // after each hiding plugin shows it.
        if (player == this || !hidden.add(player.getUniqueId())) return;
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.PLAYER_INFO_REMOVE);
        packet.getModifier().write(0, List.of(player.getUniqueId()));
        ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
    }

    /** Shows the player again, back in this tab list; showing one not hidden does nothing. */
    public void showPlayer(JavaPlugin plugin, Player player) {
        // Sends no packet and just refills the tab list, while Paper sends this player info about
        // the shown one.
        if (hidden.remove(player.getUniqueId())) tabList.add(player.getUniqueId());
    }

    public Location getEyeLocation() {
        // Eye height stays 1.62 even while sneaking, where the game lowers it.
        return getLocation().add(0, 1.62, 0);
    }

    /** The first non-air block along the view; fluids count only under ALWAYS. */
    public Block getTargetBlockExact(int maxDistance, FluidCollisionMode mode) {
        BlockIterator it = new BlockIterator(getEyeLocation(), 0, maxDistance);
        while (it.hasNext()) {
            Block block = it.next();
            Material type = block.getType();
            boolean fluid = type == Material.WATER || type == Material.LAVA;
            // SOURCE_ONLY skips fluids here just like NEVER; Paper would stop at a source block.
            if (!type.isAir() && (!fluid || mode == FluidCollisionMode.ALWAYS)) return block;
        }
        return null;
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return advancements.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    @Override
    public String toString() {
        return name;
    }
}
