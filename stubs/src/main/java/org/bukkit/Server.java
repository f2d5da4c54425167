// Stand-in for the Paper API: a plain server with two flat worlds, online players, entities, a scheduler and plugins.
package org.bukkit;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import com.comphenix.protocol.ProtocolLibrary;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.TranslationRegistry;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File root;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Advancement> advancements = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager(this);
    private final Logger logger = Logger.getLogger("Server");
    private int nextEntityId = 1;
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { print("console <- " + plain(message)); }
        public void sendMessage(Component message) { print("console <- " + plain(message)); }
    };

    /** A new server under the root folder (plugins/ lives there); it becomes the one that Bukkit serves. */
    public Server(File root) {
        this.root = root;
        worlds.put("world", new World(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new World(this, "world_nether", World.Environment.NETHER));
        ProtocolLibrary.reset();
        Bukkit.setServer(this);
    }

    public File getRoot() { return root; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Logger getLogger() { return logger; }
    public CommandSender getConsoleSender() { return console; }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** The advancement with this key; each has one criterion, "done". */
    public Advancement getAdvancement(String key) {
        // Any key makes a new advancement here; Bukkit looks up a NamespacedKey and gives null
        // when none is registered.
        return advancements.computeIfAbsent(key, k -> new Advancement(Set.of("done")));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getPlayer(UUID uuid) {
        for (Player p : players) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public int nextEntityId() {
        return nextEntityId++;
    }

    /** Puts a player online: everyone's tab gains the player, and the player's tab gains everyone it doesn't hide. */
    public void addPlayer(Player player) {
        players.add(player);
        entities.add(player);
        for (Player p : players) {
            if (p.canSee(player)) p.getTabList().add(player.getUniqueId());
            if (player.canSee(p)) player.getTabList().add(p.getUniqueId());
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
        entities.remove(player);
        for (Player p : players) p.getTabList().remove(player.getUniqueId());
    }

    /** Runs a command line (without the slash) for the sender; a false result sends the command's usage, as Bukkit does. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        // The executor runs with no permission check; in Bukkit, PluginCommand.execute first tests
        // the command's permission and stops there if the sender lacks it.
        boolean ok = command.getExecutor().onCommand(sender, command, words[0], args);
        if (!ok && command.getUsage() != null) sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        return ok;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) scheduler.tick();
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        JavaPlugin plugin = pluginManager.loadPlugin(jar);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void shutdown() {
        pluginManager.disablePlugins();
    }

    /** What the console shows: a line of text, printed as it is. */
    public void print(String line) {
        System.out.println(line);
    }

    /** The text a client shows: section-sign codes dropped, the join and quit lines in English. */
    public static String plain(Object message) {
        Component c = message instanceof Component comp ? comp
                : LegacyComponentSerializer.legacySection().deserialize(String.valueOf(message));
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(c, Locale.US));
    }

    static {
        TranslationRegistry english = TranslationRegistry.create(Key.key("standin", "english"));
        english.register("multiplayer.player.joined", Locale.US, new MessageFormat("{0} joined the game"));
        english.register("multiplayer.player.left", Locale.US, new MessageFormat("{0} left the game"));
        GlobalTranslator.translator().addSource(english);
    }
}
