// Stand-in server console: loads the plugin jar named on the command line and plays the host's and the players' part, one command a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** java -jar server.jar plugin.jar: plugins/&lt;name&gt;/ under the working folder; commands from standard input until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("usage: java -jar dominus-stubs-server.jar <plugin.jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        server.loadPlugin(new File(args[0]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) console.execute(line);
        server.shutdown();
    }

    /** Runs one console line; a bad one prints a one-line error. */
    public void execute(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        try {
            run(w);
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
    }

    private void run(String[] w) {
        World world = server.getWorld("world");
        switch (w[0]) {
            case "join" -> {
                // Each joining player starts at 0.5, 65, 0.5 in the main world, not at a saved
                // location or the world spawn as on a real server.
                Player p = new Player(w[1], w.length > 2 && w[2].equals("op"), new Location(world, 0.5, 65, 0.5));
                server.addPlayer(p);
                PlayerJoinEvent e = new PlayerJoinEvent(p, Component.translatable("multiplayer.player.joined", p.displayName()).color(NamedTextColor.YELLOW));
                server.getPluginManager().callEvent(e);
                broadcast(e.joinMessage());
            }
            case "quit" -> {
                Player p = player(w[1]);
                PlayerQuitEvent e = new PlayerQuitEvent(p, Component.translatable("multiplayer.player.left", p.displayName()).color(NamedTextColor.YELLOW));
                server.getPluginManager().callEvent(e);
                server.removePlayer(p);
                broadcast(e.quitMessage());
            }
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(w, 1).substring(1));
            case "setblock" -> {
                Block b = world.getBlockAt(i(w[1]), i(w[2]), i(w[3]));
                BlockData data = Material.valueOf(w[4]).createBlockData();
                if (w.length > 5 && data instanceof Ageable a) a.setAge(i(w[5]));
                if (w.length > 5 && data instanceof Waterlogged wl) wl.setWaterlogged(w[5].equals("waterlogged"));
                b.setBlockData(data);
                if (w.length > 5 && b.getState() instanceof CreatureSpawner s) s.setSpawnedType(EntityType.valueOf(w[5]));
            }
            case "block" -> server.print(world.getBlockAt(i(w[1]), i(w[2]), i(w[3])).toString());
            case "biome" -> (w.length > 2 ? world(w[2]) : world).setBiome(Biome.valueOf(w[1]));
            case "spawn" -> server.print("spawned " + world.spawnEntity(new Location(world, d(w[2]), d(w[3]), d(w[4])), EntityType.valueOf(w[1])).getEntityId());
            case "damage" -> call(new EntityDamageEvent(entity(w[1]), EntityDamageEvent.DamageCause.valueOf(w[2])));
            case "particle" -> {
                for (Player p : world.getEntitiesByClass(Player.class)) {
                    PacketContainer packet = new PacketContainer(PacketType.Play.Server.WORLD_PARTICLES);
                    packet.getDoubles().write(0, d(w[1])).write(1, d(w[2])).write(2, d(w[3]));
                    ProtocolLibrary.getProtocolManager().sendServerPacket(p, packet);
                }
            }
            case "entities" -> server.getEntities().forEach(e -> server.print(e.toString()));
            case "world" -> {
                World x = w.length > 1 ? world(w[1]) : world;
                server.print(x + " time " + x.getTime() + " storm " + x.hasStorm() + " biome " + x.getBiome() + " strikes " + x.getStrikes());
            }
            case "tick" -> server.tick(w.length > 1 ? i(w[1]) : 1);
            default -> playerAction(player(w[0]), w);
        }
    }

    private void playerAction(Player p, String[] w) {
        PlayerInventory inv = p.getInventory();
        if (w[1].startsWith("/")) {
            server.dispatchCommand(p, rest(w, 1).substring(1));
            return;
        }
        switch (w[1]) {
            case "slot" -> inv.setHeldItemSlot(Math.floorMod(i(w[2]), 9));
            case "swap" -> {
                ItemStack a = inv.getItem(i(w[2]));
                inv.setItem(i(w[2]), inv.getItem(i(w[3])));
                inv.setItem(i(w[3]), a);
            }
            case "give" -> inv.setItem(inv.getHeldItemSlot(), new ItemStack(Material.valueOf(w[2])));
            case "sneak" -> p.setSneaking(w[2].equals("on"));
            case "tp" -> {
                World from = p.getWorld();
                World to = w.length > 5 ? world(w[5]) : from;
                p.teleport(new Location(to, d(w[2]), d(w[3]), d(w[4])).setDirection(p.getLocation().getDirection()));
                if (to != from) call(new PlayerChangedWorldEvent(p));
            }
            case "look" -> p.teleport(p.getLocation().setDirection(new Vector(d(w[2]), d(w[3]), d(w[4])).subtract(p.getEyeLocation().toVector())));
            case "left", "right" -> {
                Block target = p.getTargetBlockExact(5, FluidCollisionMode.NEVER);
                boolean left = w[1].equals("left");
                Action action = target == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR)
                        : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
                // Only a main-hand event is fired here; a real server can fire a second
                // PlayerInteractEvent for the off hand on a right-click.
                call(new PlayerInteractEvent(p, action, inv.getItem(inv.getHeldItemSlot()), target, EquipmentSlot.HAND));
            }
            case "use" -> {
                // As on the host, a right-click on an entity fires once for each hand.
                for (EquipmentSlot hand : EquipmentSlot.values()) call(new PlayerInteractEntityEvent(p, entity(w[2]), hand));
            }
            case "hit" -> call(new EntityDamageByEntityEvent(p, entity(w[2])));
            case "drop" -> {
                // The whole held stack leaves the slot and no item entity appears, whereas a real
                // drop spawns a dropped item and the drop key alone takes only one item.
                if (!call(new PlayerDropItemEvent(p))) inv.setItem(inv.getHeldItemSlot(), null);
            }
            case "break" -> {
                Block target = p.getTargetBlockExact(5, FluidCollisionMode.NEVER);
                if (target == null) throw new IllegalArgumentException("no block within 5 blocks");
                // The block just becomes air with no item drops, while a real break drops the
                // block's items unless a plugin turns drops off.
                if (!call(new BlockBreakEvent(p))) target.setType(Material.AIR);
            }
            case "advance" -> {
                Advancement adv = server.getAdvancement(w[2]);
                adv.getCriteria().forEach(p.getAdvancementProgress(adv)::awardCriteria);
                PlayerAdvancementDoneEvent e = new PlayerAdvancementDoneEvent(p, adv, Component.text(p.getName() + " has made the advancement [" + w[2] + "]"));
                call(e);
                broadcast(e.message());
            }
            case "sound", "equip" -> {
                for (Player o : server.getOnlinePlayers()) {
                    if (o == p) continue;
                    PacketContainer packet = new PacketContainer(w[1].equals("sound") ? PacketType.Play.Server.ENTITY_SOUND : PacketType.Play.Server.ENTITY_EQUIPMENT);
                    packet.getIntegers().write(0, p.getEntityId());
                    ProtocolLibrary.getProtocolManager().sendServerPacket(o, packet);
                }
            }
            case "disguise" -> DisguiseAPI.disguiseToAll(p, new Disguise(EntityType.valueOf(w[2])));
            case "info" -> {
                server.print(p.getName() + " id " + p.getEntityId() + " " + p.getGameMode() + " at " + p.getLocation() + " glowing " + p.isGlowing()
                        + " sneaking " + p.isSneaking() + " effects " + p.getActivePotionEffects() + " held slot " + inv.getHeldItemSlot());
                ItemStack[] items = inv.getContents();
                for (int s = 0; s < items.length; s++) if (items[s] != null) server.print("  slot " + s + ": " + items[s]);
                server.print("  hidden " + names(p.getHiddenPlayers()) + " tab " + names(p.getTabList()));
            }
            default -> throw new IllegalArgumentException("unknown command " + w[1]);
        }
    }

    /** Hands the event to the plugins and prints whether they cancelled it; true when cancelled. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        server.print(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return event.isCancelled();
    }

    private void broadcast(Component message) {
        if (message != null) for (Player p : server.getOnlinePlayers()) p.sendMessage(message);
    }

    private String names(Set<java.util.UUID> uuids) {
        return Arrays.toString(uuids.stream().map(u -> server.getPlayer(u) == null ? u.toString() : server.getPlayer(u).getName()).toArray());
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private Entity entity(String id) {
        for (Entity e : server.getEntities()) if (e.getEntityId() == i(id)) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
