/*
 * Turns chosen players into controllers ("dominuses") who play in creative mode with a hotbar of
 * world-editing tools, and lets each one decide how they appear to ordinary players and to other
 * dominuses. onCommand adds or removes the sender and edits their DominusConfig. The event
 * handlers send tool clicks to the world effects further down. ProtocolLib packet listeners filter
 * sounds, equipment, the glowing flag, tab removals and particles for each observer. Every part
 * reads the shared dominuses set and playerConfigs map. State is rewritten to dominus.txt after
 * each change and read back at the end of onEnable, and pre-mode inventories are also kept in a
 * YAML file so that removal can restore them after a restart.
 */
package worldcontroller;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import me.libraryaddict.disguise.DisguiseAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

import supermobs.SuperMobs;

import worldcontroller.util.BiomeUtils;
import worldcontroller.util.ItemUtils;
import worldcontroller.util.Lang;

/**
 * The one instance is the plugin, the executor for the dominus command and the event listener;
 * onEnable registers it in all three roles.
 */
@SuppressWarnings("deprecation")
public class Dominus extends JavaPlugin implements CommandExecutor, Listener {

    // -----------------------------------------------------------------------
    // Per-player configuration
    // -----------------------------------------------------------------------

    public static class DominusConfig {
        /**
         * TRUE forces every option in a group on and FALSE forces it off; only PERSONALIZE lets
         * the individual booleans below take effect.
         */
        public enum MasterState { TRUE, FALSE, PERSONALIZE }

        /**
         * These defaults apply to any UUID the first time getPlayerConfig sees it, so pickups and
         * XP absorption start disabled.
         */
        public MasterState general            = MasterState.FALSE;
        public boolean     allowPickups       = false;
        public boolean     allowXpAbsorption  = false;

        /**
         * The players group starts as TRUE, so every players-side getter returns true whatever the
         * booleans below hold; the booleans matter only after the group is switched to
         * PERSONALIZE.
         */
        public MasterState visibilityPlayers  = MasterState.TRUE;
        public boolean     playersInvisible   = true;
        public boolean     playersHideTab     = true;
        public boolean     playersFakeMsg     = true;
        public boolean     playersMuteSounds    = true;
        public boolean     playersHideParticles = true;

        /**
         * The dominus group starts as FALSE, so by default other dominuses see this controller
         * normally and get no tab, sound or particle filtering.
         */
        public MasterState visibilityDominus  = MasterState.FALSE;
        public boolean     dominusInvisible   = false;
        public boolean     dominusHideTab     = false;
        public boolean     dominusFakeMsg     = false;
        public boolean     dominusMuteSounds    = false;
        public boolean     dominusHideParticles = false;

        /**
         * Written out inline rather than through resolve, with the same result:
         * general=PERSONALIZE with allowPickups=false gives false, and general=TRUE gives true
         * even when allowPickups is false.
         */
        public boolean isAllowPickups() {
            return general == MasterState.TRUE || (general == MasterState.PERSONALIZE && allowPickups);
        }
        public boolean isAllowXpAbsorption() {
            return general == MasterState.TRUE || (general == MasterState.PERSONALIZE && allowXpAbsorption);
        }
        /**
         * Players-side getters apply when the observer is not in the dominuses set, and
         * dominus-side getters when it is; every caller picks one by checking the observer's type.
         */
        public boolean isPlayersInvisible()   { return resolve(visibilityPlayers, playersInvisible); }
        public boolean isPlayersHideTab()     { return resolve(visibilityPlayers, playersHideTab); }
        public boolean isPlayersFakeMsg()     { return resolve(visibilityPlayers, playersFakeMsg); }
        public boolean isPlayersMuteSounds()  { return resolve(visibilityPlayers, playersMuteSounds); }
        public boolean isPlayersHideParticles() { return resolve(visibilityPlayers, playersHideParticles); }
        public boolean isDominusInvisible()   { return resolve(visibilityDominus, dominusInvisible); }
        public boolean isDominusHideTab()     { return resolve(visibilityDominus, dominusHideTab); }
        public boolean isDominusFakeMsg()     { return resolve(visibilityDominus, dominusFakeMsg); }
        public boolean isDominusMuteSounds()  { return resolve(visibilityDominus, dominusMuteSounds); }
        public boolean isDominusHideParticles() { return resolve(visibilityDominus, dominusHideParticles); }

        /**
         * Example: resolve(PERSONALIZE, true) returns true, resolve(FALSE, true) returns false,
         * and resolve(TRUE, false) returns true.
         */
        private static boolean resolve(MasterState master, boolean sub) {
            if (master == MasterState.TRUE)  return true;
            if (master == MasterState.FALSE) return false;
            return sub;
        }
    }

    /**
     * Packet listeners read this map as well as commands and events, so a concurrent map is used;
     * entries are never removed, and saveDominus writes every entry.
     */
    private final Map<UUID, DominusConfig> playerConfigs = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent never returns null, but a plain lookup also adds a default entry for that
     * UUID, and saveDominus will then persist it as a pref= line.
     */
    public DominusConfig getPlayerConfig(UUID uuid) {
        return playerConfigs.computeIfAbsent(uuid, k -> new DominusConfig());
    }

    // -----------------------------------------------------------------------
    // Instance
    // -----------------------------------------------------------------------

    private static Dominus instance;
    /**
     * Returns null before onEnable runs and after onDisable.
     */
    public static Dominus getInstance() { return instance; }

    /**
     * Holds the UUIDs in dominus mode, including players who are offline. The packet listeners
     * iterate it while commands add and remove members, which is why onEnable gives it a
     * copy-on-write set.
     */
    public Set<UUID> dominuses;
    /**
     * Filled by add, written and read as a GameMode name in dominus.txt, and consumed by remove; a
     * missing entry means SURVIVAL is restored.
     */
    private final Map<UUID, GameMode> preDominusGameModes = new HashMap<>();
    private Random random;
    /**
     * Maps a holder's UUID to the entity they carry; the holder task teleports each entity every
     * tick, and the damage listener protects any entity found among the values.
     */
    private Map<UUID, Entity> heldEntities;
    private SuperMobs superMobs;

    private BukkitTask timeTask;
    private BukkitTask entityHolderTask;

    /**
     * UUIDs that right-clicked with the snow item in the last two ticks; a pending left-click snow
     * patch is skipped while its player is listed.
     */
    private final Set<UUID> snowBigActive  = new HashSet<>();
    /**
     * One cooldown shared by the water and lava tsunami items, so using one also blocks the other
     * for 100 ticks.
     */
    private final Set<UUID> tsunamiCooldown = new HashSet<>();
    /**
     * In-memory copy of each dominus's inventory from before add; the same contents also live on
     * disk through savePendingInventory, which covers restarts that empty this map.
     */
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();
    // Keys "recipientUUID:controllerUUID" whose PLAYER_INFO_REMOVE packets are currently suppressed
    private final ConcurrentHashMap<String, Boolean> suppressTabRemoveFor = new ConcurrentHashMap<>();

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onEnable() {
        // Set first so getInstance works for anything that runs during the rest of enabling.
        instance = this;
        saveDefaultConfig();
        Lang.load(this, getConfig().getString("language", "en"));
        // The collections are created here, before loadDominus at the end of the method fills the
        // set and game-mode map.
        dominuses    = new CopyOnWriteArraySet<>();
        random       = new Random();
        heldEntities = new HashMap<>();
        // Created before loadDominus, which writes glow and mob-mode state into it; save and load
        // still guard against null.
        superMobs    = new SuperMobs();

        getServer().getPluginManager().registerEvents(this, this);
        getCommand("dominus").setExecutor(this);

        // Runs every tick from the first tick on. Each held entity is placed three blocks along
        // the holder's eye direction, measured from the feet location. Example: feet at (0,64,0)
        // looking along +X puts it at (3,64,0).
        entityHolderTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Map.Entry<UUID, Entity> entry : heldEntities.entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                // Offline holders and entities that are no longer valid are skipped but stay in
                // the map until released or until the holder quits or changes world.
                if (player == null || !entry.getValue().isValid()) continue;
                entry.getValue().teleport(
                    player.getLocation().add(
                        player.getEyeLocation().getDirection().normalize().multiply(3)
                    )
                );
            }
        }, 0L, 1L);

        getLogger().info("Dominus 8.26.2 enabled for Paper 1.21+.");

        // Mute entity sounds of dominuses per the observer type's config
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_SOUND) {
            @Override
            public void onPacketSending(PacketEvent evt) {
                boolean observerIsDominus = isDominus(evt.getPlayer());
                try {
                    // The first integer field is read as the entity id and matched against online
                    // dominuses. After the first match the loop ends, whether or not the packet
                    // was cancelled, and any read error lets the packet through unchanged.
                    int entityId = evt.getPacket().getIntegers().read(0);
                    for (UUID uuid : dominuses) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl == null || ctrl.getEntityId() != entityId) continue;
                        DominusConfig cfg = getPlayerConfig(uuid);
                        // The observer's type selects which of the controller's two mute settings
                        // applies.
                        boolean mute = observerIsDominus ? cfg.isDominusMuteSounds() : cfg.isPlayersMuteSounds();
                        if (mute) evt.setCancelled(true);
                        break;
                    }
                } catch (Exception ignored) {}
            }
        });

        // Per-observer invisibility: suppress ENTITY_EQUIPMENT for an undisguised dominus if invisible
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_EQUIPMENT) {
            @Override
            public void onPacketSending(PacketEvent evt) {
                boolean observerIsDominus = isDominus(evt.getPlayer());
                try {
                    int entityId = evt.getPacket().getIntegers().read(0);
                    for (UUID uuid : dominuses) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl == null || ctrl.getEntityId() != entityId) continue;
                        DominusConfig cfg = getPlayerConfig(uuid);
                        boolean hide = observerIsDominus ? cfg.isDominusInvisible() : cfg.isPlayersInvisible();
                        // Equipment is withheld only when the controller has no active disguise,
                        // so a disguised dominus's gear still reaches observers.
                        if (hide && DisguiseAPI.getDisguise(ctrl) == null) evt.setCancelled(true);
                        break;
                    }
                } catch (Exception ignored) {}
            }
        });

        // Strip the glowing flag (0x40) from ENTITY_METADATA packets sent to non-dominus players
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent evt) {
                // Dominuses keep seeing the glowing flag
                if (isDominus(evt.getPlayer())) return;
                try {
                    // Only the entry with index 0 holding a Byte is changed. Example: flags 0x60
                    // become 0x20 and the entry is replaced, while flags already without the bit
                    // leave the packet untouched.
                    List<WrappedDataValue> values =
                        evt.getPacket().getDataValueCollectionModifier().read(0);
                    if (values == null) return;
                    boolean modified = false;
                    for (int i = 0; i < values.size(); i++) {
                        WrappedDataValue v = values.get(i);
                        if (v.getIndex() == 0 && v.getValue() instanceof Byte flags) {
                            byte newFlags = (byte)(flags & ~0x40);
                            if (newFlags != flags) {
                                values.set(i, new WrappedDataValue(0, v.getSerializer(), newFlags));
                                modified = true;
                            }
                            // Index 0 appears at most once, so the search stops at the first one
                            // found.
                            break;
                        }
                    }
                    // The list is written back only when an entry changed, so unmodified packets
                    // keep their original data.
                    if (modified) evt.getPacket().getDataValueCollectionModifier().write(0, values);
                } catch (Exception ignored) {}
            }
        });

        // Cancel PlayerInfoRemove for recipient/controller pairs registered by addToTabOnly
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(this, ListenerPriority.HIGHEST, PacketType.Play.Server.PLAYER_INFO_REMOVE) {
            @Override
            public void onPacketSending(PacketEvent evt) {
                // The map is empty except while addToTabOnly is running, so this early return
                // covers nearly every packet.
                if (suppressTabRemoveFor.isEmpty()) return;
                try {
                    @SuppressWarnings("unchecked")
                    List<UUID> uuids = (List<UUID>) evt.getPacket().getModifier().read(0);
                    if (uuids == null) return;
                    String prefix = evt.getPlayer().getUniqueId() + ":";
                    if (uuids.stream().anyMatch(uuid -> suppressTabRemoveFor.containsKey(prefix + uuid)))
                        evt.setCancelled(true);
                } catch (Exception ignored) {}
            }
        });

        // Hide particles around dominuses per the observer type's config
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(this, ListenerPriority.NORMAL, PacketType.Play.Server.WORLD_PARTICLES) {
            @Override
            public void onPacketSending(PacketEvent evt) {
                // Skips the position reads when nobody is in dominus mode.
                if (dominuses.isEmpty()) return;
                boolean observerIsDominus = isDominus(evt.getPlayer());
                try {
                    // The first three doubles are read as the particle's world position.
                    double px = evt.getPacket().getDoubles().read(0);
                    double py = evt.getPacket().getDoubles().read(1);
                    double pz = evt.getPacket().getDoubles().read(2);
                    for (UUID uuid : dominuses) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl == null) continue;
                        DominusConfig cfg = getPlayerConfig(uuid);
                        boolean hide = observerIsDominus ? cfg.isDominusHideParticles() : cfg.isPlayersHideParticles();
                        // Worlds are compared by reference, and a controller whose setting does
                        // not hide particles from this observer type is skipped.
                        if (!hide || ctrl.getWorld() != evt.getPlayer().getWorld()) continue;
                        Location loc = ctrl.getLocation();
                        // The test box spans 1.5 blocks in each axis around a point one block
                        // above the controller's feet. Example: feet at y=64 hide a particle at
                        // y=66.4 (|66.4-65| = 1.4) but not one at y=66.6.
                        if (Math.abs(px - loc.getX()) < 1.5 &&
                            Math.abs(py - loc.getY() - 1.0) < 1.5 &&
                            Math.abs(pz - loc.getZ()) < 1.5) {
                            evt.setCancelled(true);
                            return;
                        }
                    }
                } catch (Exception ignored) {}
            }
        });

        // Runs after superMobs exists and the listeners are registered, since it sets glow and mob
        // mode on superMobs.
        loadDominus();
    }

    @Override
    public void onDisable() {
        if (entityHolderTask != null) entityHolderTask.cancel();
        stopTimeChange();
        // Saved before superMobs.onDisable runs, so the glow flag and mob-mode set are read from
        // superMobs first.
        saveDominus();
        superMobs.onDisable();
        instance = null;
    }

    // -----------------------------------------------------------------------
    // Command
    // -----------------------------------------------------------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other command name is declined by returning false.
        if (!command.getName().equalsIgnoreCase("dominus")) return false;

        // Returning false makes Bukkit also print the command's usage text after the permission
        // message.
        if (!sender.hasPermission("dominus.use")) {
            sender.sendMessage(Lang.get("cmd.no_permission"));
            return false;
        }
        if (args.length == 0) { sendInvalid(sender); return false; }

        // ---- /dominus config ----
        if (args[0].equalsIgnoreCase("config")) {
            // Settings are stored per sender UUID, so the console cannot use config.
            if (!(sender instanceof Player)) { sender.sendMessage(Lang.get("cmd.players_only")); return false; }
            Player player = (Player) sender;
            DominusConfig cfg = getPlayerConfig(player.getUniqueId());

            if (args.length == 1) { displayConfig(sender, cfg); return true; }

            String category = args[1].toLowerCase();
            // The category is checked before the argument count, so an unknown category always
            // gets the usage text.
            if (!category.equals("general") && !category.equals("players") && !category.equals("dominus")) {
                sendInvalid(sender); return false;
            }

            // 3-arg: set master state (true/false/personalize)
            if (args.length == 3 && (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false") || args[2].equalsIgnoreCase("personalize"))) {
                DominusConfig.MasterState master = args[2].equalsIgnoreCase("true")  ? DominusConfig.MasterState.TRUE :
                                    args[2].equalsIgnoreCase("false") ? DominusConfig.MasterState.FALSE :
                                                        DominusConfig.MasterState.PERSONALIZE;
                switch (category) {
                    case "general" -> {
                        cfg.general = master;
                        // The general master also drives glowing. TRUE and FALSE set the
                        // plugin-wide glow flag in superMobs, which affects every non-dominus for
                        // all controllers, while PERSONALIZE leaves the flag as it is.
                        if (master == DominusConfig.MasterState.TRUE)  { superMobs.setGlow(true);  refreshGlow(); }
                        if (master == DominusConfig.MasterState.FALSE) { superMobs.setGlow(false); refreshGlow(); }
                    }
                    case "players" -> {
                        // After the new state is stored, both observer kinds are re-applied:
                        // non-dominuses follow the players-side invisibility, and the second loop
                        // re-applies the dominus-side invisibility to dominus observers.
                        cfg.visibilityPlayers = master;
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.equals(player) || isDominus(p)) continue;
                            if (cfg.isPlayersInvisible()) { p.hidePlayer(this, player); }
                            else { p.showPlayer(this, player); }
                        }
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.equals(player) || !isDominus(p)) continue;
                            if (cfg.isDominusInvisible()) { p.hidePlayer(this, player); }
                            else { p.showPlayer(this, player); }
                        }
                        // The tab is re-synced only toward non-dominuses. sendTabRemove filters by
                        // the same config, and sendTabAdd shows the entity or, when it is hidden,
                        // adds a tab entry only.
                        List<? extends Player> nonCtrl = Bukkit.getOnlinePlayers().stream().filter(p -> !p.equals(player) && !isDominus(p)).toList();
                        if (cfg.isPlayersHideTab()) sendTabRemove(player, nonCtrl);
                        else sendTabAdd(player, nonCtrl);
                    }
                    case "dominus" -> {
                        // Mirrors the players case with the roles swapped: dominus observers
                        // first, then non-dominuses, then the tab for other dominuses.
                        cfg.visibilityDominus = master;
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.equals(player) || !isDominus(p)) continue;
                            if (cfg.isDominusInvisible()) { p.hidePlayer(this, player); }
                            else { p.showPlayer(this, player); }
                        }
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            if (p.equals(player) || isDominus(p)) continue;
                            if (cfg.isPlayersInvisible()) { p.hidePlayer(this, player); }
                            else { p.showPlayer(this, player); }
                        }
                        List<? extends Player> ctrlList = Bukkit.getOnlinePlayers().stream().filter(p -> !p.equals(player) && isDominus(p)).toList();
                        if (cfg.isDominusHideTab()) sendTabRemove(player, ctrlList);
                        else sendTabAdd(player, ctrlList);
                    }
                }
                // Persisted before replying, so the file already holds the change shown in the
                // refreshed panel.
                saveDominus();
                sender.sendMessage(Lang.get("cmd.config.category_set", category, args[2].toLowerCase()));
                displayConfig(sender, cfg);
                return true;
            }

            // 4-arg: boolean sub-option (only when category is PERSONALIZE)
            if (args.length == 4) {
                // Checked explicitly because Boolean.parseBoolean would turn any other word into
                // false without complaint.
                if (!args[3].equalsIgnoreCase("true") && !args[3].equalsIgnoreCase("false")) {
                    sender.sendMessage(Lang.get("cmd.config.invalid_value"));
                    return false;
                }
                boolean val = Boolean.parseBoolean(args[3]);
                String option = args[2].toLowerCase();
                // Check that this category is in PERSONALIZE mode
                DominusConfig.MasterState catMaster = switch (category) {
                    case "general"  -> cfg.general;
                    case "players"  -> cfg.visibilityPlayers;
                    default         -> cfg.visibilityDominus;
                };
                // Outside PERSONALIZE a stored sub-value would have no effect, so edits are
                // refused rather than saved unseen.
                if (catMaster != DominusConfig.MasterState.PERSONALIZE) {
                    sender.sendMessage(Lang.get("cmd.config.set_personalize_first", category));
                    return false;
                }
                switch (category) {
                    case "general" -> {
                        switch (option) {
                            // toggle_glow changes the plugin-wide flag in superMobs, not this
                            // config, and reaches disk through the glow= line.
                            case "toggle_glow"        -> { superMobs.setGlow(val); refreshGlow(); }
                            case "allow_pickups"      -> cfg.allowPickups      = val;
                            case "allow_xp_absorption"-> cfg.allowXpAbsorption = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                    case "players" -> {
                        switch (option) {
                            // The stored value is applied to non-dominuses at once, and dominus
                            // observers get the resolved dominus-side value again so both views
                            // match the config.
                            case "invisible" -> {
                                cfg.playersInvisible = val;
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.equals(player) || isDominus(p)) continue;
                                    if (val) p.hidePlayer(this, player); else p.showPlayer(this, player);
                                }
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.equals(player) || !isDominus(p)) continue;
                                    if (cfg.isDominusInvisible()) p.hidePlayer(this, player); else p.showPlayer(this, player);
                                }
                            }
                            case "hide_tab" -> {
                                cfg.playersHideTab = val;
                                List<? extends Player> nonCtrl = Bukkit.getOnlinePlayers().stream().filter(p -> !p.equals(player) && !isDominus(p)).toList();
                                // With val false, sendTabAdd shows the entity or adds a tab-only
                                // entry, depending on invisibility.
                                if (val) sendTabRemove(player, nonCtrl);
                                else sendTabAdd(player, nonCtrl);
                            }
                            // These three are only stored: the fake messages are read at add and
                            // remove, and muting and particle hiding are read by the packet
                            // listeners for each packet.
                            case "fake_connect_disconnect" -> cfg.playersFakeMsg     = val;
                            case "mute_sounds"             -> cfg.playersMuteSounds  = val;
                            case "hide_particles"          -> cfg.playersHideParticles = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                    case "dominus" -> {
                        switch (option) {
                            case "invisible" -> {
                                cfg.dominusInvisible = val;
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.equals(player) || !isDominus(p)) continue;
                                    if (val) p.hidePlayer(this, player); else p.showPlayer(this, player);
                                }
                                for (Player p : Bukkit.getOnlinePlayers()) {
                                    if (p.equals(player) || isDominus(p)) continue;
                                    if (cfg.isPlayersInvisible()) p.hidePlayer(this, player); else p.showPlayer(this, player);
                                }
                            }
                            case "hide_tab" -> {
                                cfg.dominusHideTab = val;
                                List<? extends Player> ctrlList = Bukkit.getOnlinePlayers().stream().filter(p -> !p.equals(player) && isDominus(p)).toList();
                                if (val) sendTabRemove(player, ctrlList);
                                else sendTabAdd(player, ctrlList);
                            }
                            case "fake_connect_disconnect" -> cfg.dominusFakeMsg     = val;
                            case "mute_sounds"             -> cfg.dominusMuteSounds  = val;
                            case "hide_particles"          -> cfg.dominusHideParticles = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                }
                // Reached only after a known option was set; each unknown-option branch has
                // already returned false.
                saveDominus();
                displayConfig(sender, cfg);
                return true;
            }

            sendInvalid(sender);
            return false;
        }

        // ---- /dominus add|remove <name> ----
        if (!(sender instanceof Player)) { sender.sendMessage(Lang.get("cmd.players_only")); return false; }
        Player player = (Player) sender;
        // Exactly two arguments are needed, and the name must be the sender's own
        // (case-insensitive), so players can only add or remove themselves.
        if (args.length != 2)                            { sendInvalid(sender); return false; }
        if (!player.getName().equalsIgnoreCase(args[1])) { sender.sendMessage(Lang.get("cmd.self_only")); return false; }

        if (args[0].equalsIgnoreCase("add")) {
            // A repeated add is answered with a message and returns true, so no usage text
            // follows.
            if (dominuses.contains(player.getUniqueId())) {
                sender.sendMessage(Lang.get("cmd.add.already_dominus"));
                return true;
            }
            // Save current inventory before giving hotbar items
            ItemStack[] invSnapshot = player.getInventory().getContents().clone();
            savedInventories.put(player.getUniqueId(), invSnapshot);
            // The disk copy lets remove restore the inventory after a restart has emptied
            // savedInventories.
            savePendingInventory(player.getUniqueId(), invSnapshot);
            // Recorded before the switch to creative so that remove can return the player to this
            // mode.
            preDominusGameModes.put(player.getUniqueId(), player.getGameMode());
            // Joining the set before the visibility loops makes isDominus true for this player
            // from here on, so the packet listeners begin filtering immediately.
            dominuses.add(player.getUniqueId());
            DominusConfig cfg = getPlayerConfig(player.getUniqueId());
            player.setGameMode(GameMode.CREATIVE);
            giveHotbar(player);
            // Dominuses themselves do not glow; refreshGlow only ever sets glowing on
            // non-dominuses.
            player.setGlowing(false);
            // Show or hide the new dominus to each other player per its config
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.equals(player)) continue;
                boolean recipIsDominus = isDominus(p);
                boolean shouldHide = recipIsDominus ? cfg.isDominusInvisible() : cfg.isPlayersInvisible();
                if (shouldHide) p.hidePlayer(this, player);
                else            p.showPlayer(this, player);
            }
            // Show or hide existing dominuses to the new one per their config
            for (UUID uuid : dominuses) {
                if (uuid.equals(player.getUniqueId())) continue;
                Player existingCtrl = Bukkit.getPlayer(uuid);
                if (existingCtrl == null) continue;
                DominusConfig existingCfg = getPlayerConfig(uuid);
                if (!existingCfg.isDominusInvisible()) player.showPlayer(this, existingCtrl);
                else player.hidePlayer(this, existingCtrl);
            }
            // Remove the new dominus from other players' tab lists per its config
            sendTabRemove(player, Bukkit.getOnlinePlayers());
            saveDominus();
            // Broadcast fake disconnect if enabled in player's config
            if (cfg.isPlayersFakeMsg() || cfg.isDominusFakeMsg()) {
                Component leaveMsg = Component.translatable("multiplayer.player.left", player.displayName())
                    .color(NamedTextColor.YELLOW);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.equals(player)) continue;
                    boolean recipIsDominus = isDominus(p);
                    if (recipIsDominus ? cfg.isDominusFakeMsg() : cfg.isPlayersFakeMsg()) p.sendMessage(leaveMsg);
                }
            }
            // Re-run so the glow state applies to the current set of non-dominuses now that the
            // new dominus is excluded.
            if (superMobs.isGlow()) refreshGlow();
            sender.sendMessage(Lang.get("cmd.add.success"));
            return true;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            if (!dominuses.contains(player.getUniqueId())) {
                sender.sendMessage(Lang.get("cmd.remove.not_dominus"));
                return true;
            }
            // Capture config settings before they can be cleared
            DominusConfig cfg = getPlayerConfig(player.getUniqueId());
            boolean playersFakeMsg = cfg.isPlayersFakeMsg();
            boolean dominusFakeMsg = cfg.isDominusFakeMsg();
            // After this the player is out of the set, so every later isDominus check treats them
            // as an ordinary player; this also clears the inventory and releases any held entity.
            removeDominus(player, true);
            superMobs.setMobMode(player, false);
            // Removing the entry means a later save no longer writes a game mode for this player.
            GameMode restoredGM = preDominusGameModes.remove(player.getUniqueId());
            saveDominus();
            sender.sendMessage(Lang.get("cmd.remove.success"));
            superMobs.undisguise(player, false, true, false);
            superMobs.invisStatus(player, false);
            // Hide then show puts the player back in each other player's view and tab list, which
            // also undoes a tab entry removed by packet alone. Each dominus then applies its
            // player-side settings to the player, as on a non-dominus join.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.equals(player)) continue;
                p.hidePlayer(this, player);
                p.showPlayer(this, player);
                if (!isDominus(p)) continue;
                if (getPlayerConfig(p.getUniqueId()).isPlayersInvisible()) player.hidePlayer(this, p);
                else player.showPlayer(this, p);
                // Each dominus's hide-tab setting for non-dominuses is now applied to the player
                // who has just become one.
                sendTabRemove(p, Collections.singleton(player));
            }
            // Cleared again before the restore. The in-memory snapshot takes priority, and the
            // disk entry is popped in both cases so it is not restored a second time later.
            player.getInventory().clear();
            ItemStack[] savedInv = savedInventories.remove(player.getUniqueId());
            if (savedInv == null) savedInv = popPendingInventory(player.getUniqueId());
            else popPendingInventory(player.getUniqueId()); // keep disk file in sync
            if (savedInv != null) player.getInventory().setContents(savedInv);
            // Falls back to SURVIVAL when no earlier game mode was recorded, for example when the
            // file held none.
            player.setGameMode(restoredGM != null ? restoredGM : GameMode.SURVIVAL);
            if (superMobs.isGlow()) refreshGlow();
            // Broadcast fake connect using the config captured before removal
            if (playersFakeMsg || dominusFakeMsg) {
                Component joinMsg = Component.translatable("multiplayer.player.joined", player.displayName())
                    .color(NamedTextColor.YELLOW);
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.equals(player)) continue;
                    boolean recipIsDominus = isDominus(p);
                    if (recipIsDominus ? dominusFakeMsg : playersFakeMsg) p.sendMessage(joinMsg);
                }
            }
            return true;
        }

        sendInvalid(sender); return false;
    }

    private void removeDominus(Player player, boolean fromSet) {
        // With fromSet false, used on quit, the UUID stays in the set so the player comes back as
        // a dominus on their next join.
        if (fromSet) dominuses.remove(player.getUniqueId());
        player.getInventory().clear();
        heldEntities.remove(player.getUniqueId());
    }

    // -----------------------------------------------------------------------
    // Events
    // -----------------------------------------------------------------------

    @EventHandler
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // Only a dominus outside mob mode who hits while holding the entity holder triggers this;
        // the damage is cancelled and replaced by a shove.
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        if (!isDominus(player) || superMobs.isMobMode(player)) return;
        ItemStack mainHand = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (!ItemUtils.isSimilar(mainHand, Items.getEntityHolder())) return;
        event.setCancelled(true);
        Entity target = event.getEntity();
        Vector dir = target.getLocation().toVector().subtract(player.getLocation().toVector());
        // The length check keeps a zero vector from being normalized, which would produce NaN
        // components when both entities share a position.
        if (dir.lengthSquared() > 0) dir.normalize();
        // Example: a target four blocks east gets the direction (1,0,0), then a velocity of
        // (3,0.6,0) after the multiply and the Y override.
        target.setVelocity(dir.multiply(3.0).setY(0.6));
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageEvent(EntityDamageEvent event) {
        // A held entity is teleported every tick to wherever the holder looks, so fall and
        // suffocation damage are cancelled while it is in heldEntities.
        if ((event.getCause() == EntityDamageEvent.DamageCause.FALL ||
             event.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION) &&
             heldEntities.containsValue(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        // The quit message is suppressed only for dominuses, and removeDominus(false) keeps them
        // in the set.
        if (isDominus(event.getPlayer())) {
            removeDominus(event.getPlayer(), false);
            event.quitMessage(null);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        final Player joined = event.getPlayer();
        // For a returning dominus the join message is suppressed and creative mode and the correct
        // hotbar come back, because the quit handler cleared the inventory.
        if (isDominus(joined)) {
            event.joinMessage(null);
            joined.removePotionEffect(PotionEffectType.INVISIBILITY);
            joined.setGameMode(GameMode.CREATIVE);
            if (superMobs.isMobMode(joined)) superMobs.giveHotbar(joined);
            else giveHotbar(joined);
            // The visibility work is scheduled for the next tick, after the join event has
            // finished.
            Bukkit.getScheduler().runTask(this, () -> {
                // Hide the joined dominus from other players per its config
                DominusConfig joinedCfg = getPlayerConfig(joined.getUniqueId());
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.equals(joined)) continue;
                    boolean recipIsDominus = isDominus(p);
                    // This loop only hides; observers who should see the dominus keep the default
                    // visible state.
                    boolean shouldHide = recipIsDominus ? joinedCfg.isDominusInvisible() : joinedCfg.isPlayersInvisible();
                    if (shouldHide) p.hidePlayer(this, joined);
                }
                // Remove the joined dominus from other players' tab lists
                sendTabRemove(joined, Bukkit.getOnlinePlayers());
                // Show other dominuses to joined one
                for (UUID uuid : dominuses) {
                    if (uuid.equals(joined.getUniqueId())) continue;
                    Player ctrl = Bukkit.getPlayer(uuid);
                    if (ctrl == null) continue;
                    DominusConfig ctrlCfg = getPlayerConfig(uuid);
                    if (!ctrlCfg.isDominusInvisible()) joined.showPlayer(this, ctrl);
                    else joined.hidePlayer(this, ctrl);
                    // Remove the other dominus from the joined dominus's tab
                    sendTabRemove(ctrl, Collections.singleton(joined));
                    // Show the joined dominus to the other dominus per the joined one's config
                    if (!joinedCfg.isDominusInvisible()) ctrl.showPlayer(this, joined);
                }
            });
        } else {
            // An ordinary newcomer gets each online dominus's players-side invisibility and tab
            // hiding, also on the next tick.
            Bukkit.getScheduler().runTask(this, () -> {
                for (UUID uuid : dominuses) {
                    Player ctrl = Bukkit.getPlayer(uuid);
                    if (ctrl == null) continue;
                    DominusConfig ctrlCfg = getPlayerConfig(uuid);
                    if (ctrlCfg.isPlayersInvisible()) joined.hidePlayer(this, ctrl);
                    sendTabRemove(ctrl, Collections.singleton(joined));
                }
            });
        }
    }

    @EventHandler
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (!isDominus(player)) return;
        // The event fires once per hand; only the main hand is handled, so each tool acts once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack mainHand = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (ItemUtils.isSimilar(mainHand, Items.getGamemodeItem())) {
            event.setCancelled(true);
            // Right-clicking an entity with the gamemode item toggles the mode, as a left-click
            // does in onPlayerInteractEvent.
            toggleGamemode(player);
        } else if (ItemUtils.isSimilar(mainHand, Items.getEntityHolder())) {
            event.setCancelled(true);
            // A second use releases the held entity. The negative fall distance is set when it
            // leaves heldEntities, and from then on the damage listener stops protecting it.
            if (heldEntities.containsKey(player.getUniqueId())) {
                Entity held = heldEntities.remove(player.getUniqueId());
                held.setFallDistance(-10);
            } else {
                Entity entity = event.getRightClicked();
                // Players cannot be picked up; the click is still cancelled.
                if (!(entity instanceof Player)) heldEntities.put(player.getUniqueId(), entity);
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isDominus(player)) return;

        // Ignore the off-hand event
        EquipmentSlot hand = event.getHand();
        // A null hand, as with physical actions, is allowed through; only an explicit off-hand
        // event is ignored.
        if (hand != null && hand != EquipmentSlot.HAND) return;

        // Spawner interaction (right-click, unless holding a spawn egg)
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK &&
            event.getClickedBlock() != null &&
            event.getClickedBlock().getType() == Material.SPAWNER) {
            // Spawn eggs pass through so the normal egg-on-spawner interaction still happens.
            if (event.getItem() != null && event.getItem().getType().name().endsWith("_SPAWN_EGG"))
                return;
            CreatureSpawner spawner = (CreatureSpawner) event.getClickedBlock().getState();
            EntityType spawnedType = spawner.getSpawnedType();
            if (spawnedType == null) return;
            event.setCancelled(true);
            // Up to 250 random cells are tried. Horizontal offsets fall in -4..4 and vertical ones
            // in -1..1, with zero more likely because both signs can yield it. A cell qualifies
            // when it is not solid and has a solid block below; the entity spawns at its centre,
            // and if no cell qualifies nothing spawns, although the click stays cancelled.
            for (int checks = 0; checks < 250; checks++) {
                Location loc = spawner.getLocation().clone().add(
                    random.nextBoolean() ? random.nextInt(5) : -random.nextInt(5),
                    random.nextBoolean() ? random.nextInt(2) : -random.nextInt(2),
                    random.nextBoolean() ? random.nextInt(5) : -random.nextInt(5)
                );
                if (!loc.getBlock().getType().isSolid() && loc.clone().add(0, -1, 0).getBlock().getType().isSolid()) {
                    loc.getWorld().spawnEntity(loc.add(0.5, 0, 0.5), spawnedType);
                    break;
                }
            }
            return;
        }

        ItemStack item = event.getItem();
        // When the event carries no item, the main-hand slot is read instead.
        if (item == null || item.getType().isAir()) item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (item == null || item.getType().isAir()) return;

        if (ItemUtils.isSimilar(item, Items.getTimeItem())) {
            // Time changes only in a NORMAL environment, and physical actions are ignored.
            if (player.getWorld().getEnvironment() != World.Environment.NORMAL) return;
            if (event.getAction() == Action.PHYSICAL) return;
            // Any click while the time task is running only stops it; a new run needs another
            // click.
            if (timeTask != null) {
                stopTimeChange();
                player.sendMessage(Lang.get("cmd.time.stopped"));
            } else {
                // A right-click runs time forward and a left-click runs it backward. At 200 ticks
                // of world time per server tick, a 24000-tick day passes in 120 server ticks.
                boolean forward = event.getAction() == Action.RIGHT_CLICK_BLOCK
                               || event.getAction() == Action.RIGHT_CLICK_AIR;
                player.sendMessage(Lang.get("cmd.time.enabled", forward ? Lang.get("cmd.time.forward") : Lang.get("cmd.time.backwards")));
                moveTime(player.getWorld(), forward);
                event.setCancelled(true);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getGamemodeItem())) {
            event.setCancelled(true);
            // Only a left-click toggles; a right-click on air or a block is just cancelled.
            if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR)
                toggleGamemode(player);
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getWorldSwitcher())) {
            event.setCancelled(true);
            if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                // Leaves mob mode and swaps in this plugin's hotbar; the mob switcher below does
                // the reverse.
                superMobs.setMobMode(player, false);
                giveHotbar(player);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getMobSwitcher())) {
            event.setCancelled(true);
            if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                superMobs.setMobMode(player, true);
                superMobs.giveHotbar(player);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getSnow())) {
            event.setCancelled(true);
            Action action = event.getAction();
            World world = player.getWorld();
            if (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
                final UUID uuid = player.getUniqueId();
                // The patch runs one tick later and is skipped if a right-click with the snow item
                // happened within the last two ticks.
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    if (snowBigActive.contains(uuid)) return;
                    Block target = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                    Location center = target != null ? target.getLocation() : player.getLocation();
                    // Offsets run from -5 to 4, giving a 10x10 patch of 100 columns whose centre
                    // sits half a block off the target.
                    for (int x = -5; x < 5; x++) {
                        for (int z = -5; z < 5; z++) {
                            int wx = center.getBlockX() + x;
                            int wz = center.getBlockZ() + z;
                            int highY = world.getHighestBlockYAt(wx, wz);
                            Block top = world.getBlockAt(wx, highY, wz);
                            // A snow layer is placed only on a solid top block with air above it.
                            if (top.getType().isSolid()) {
                                Block above = top.getRelative(BlockFace.UP);
                                if (above.getType() == Material.AIR)
                                    above.setType(Material.SNOW);
                            }
                        }
                    }
                }, 1L);
            } else if (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
                // The mark lasts two ticks, long enough to suppress a left-click patch queued for
                // one tick later.
                snowBigActive.add(player.getUniqueId());
                Bukkit.getScheduler().runTaskLater(this, () -> snowBigActive.remove(player.getUniqueId()), 2L);
                // Snowfall effect
                Location sky = player.getLocation().clone().add(0, 120, 0);
                // 200 falling snow blocks appear 120 to 130 blocks above the player over an 80x80
                // area and are pushed down at 2.5 blocks per tick.
                for (int i = 0; i < 200; i++) {
                    Location spawn = sky.clone().add(
                        (random.nextDouble() - 0.5) * 80,
                        random.nextDouble() * 10,
                        (random.nextDouble() - 0.5) * 80
                    );
                    FallingBlock fb = world.spawnFallingBlock(spawn, Material.SNOW_BLOCK.createBlockData());
                    fb.setVelocity(new Vector(0, -2.5, 0));
                }
                // Area snow accumulation
                int cx = player.getLocation().getBlockX();
                int cz = player.getLocation().getBlockZ();
                // The 100x100 square holds 10,000 columns. Shuffling spreads the accumulation
                // across the area instead of filling it row by row.
                List<int[]> positions = new ArrayList<>();
                for (int dx = -50; dx < 50; dx++)
                    for (int dz = -50; dz < 50; dz++)
                        positions.add(new int[]{cx + dx, cz + dz});
                Collections.shuffle(positions, random);
                // A one-element array gives the repeating lambda a cursor it can change.
                int[] idx = {0};
                // Starts after five ticks and handles 200 columns per tick, so 10,000 columns take
                // 50 runs; the task cancels itself once the cursor reaches the end.
                Bukkit.getScheduler().runTaskTimer(this, task -> {
                    if (idx[0] >= positions.size()) { task.cancel(); return; }
                    int end = Math.min(idx[0] + 200, positions.size());
                    for (int i = idx[0]; i < end; i++) {
                        int wx = positions.get(i)[0];
                        int wz = positions.get(i)[1];
                        int highY = world.getHighestBlockYAt(wx, wz);
                        Block top = world.getBlockAt(wx, highY, wz);
                        if (top.getType().isSolid()) {
                            Block above = top.getRelative(BlockFace.UP);
                            if (above.getType() == Material.AIR) above.setType(Material.SNOW);
                        }
                    }
                    idx[0] = end;
                }, 5L, 1L);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getEntityHolder())) {
            event.setCancelled(true);
            // Clicking air or a block has no entity target, so getLookingAt searches along the
            // line of sight instead.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                if (heldEntities.containsKey(player.getUniqueId())) {
                    Entity held = heldEntities.remove(player.getUniqueId());
                    held.setFallDistance(-10);
                } else {
                    Entity lookingAt = getLookingAt(player);
                    if (lookingAt != null) heldEntities.put(player.getUniqueId(), lookingAt);
                }
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getDrainer())) {
            event.setCancelled(true);
            // Sneaking raises the sphere radius from 5 to 20.
            int radius = player.isSneaking() ? 20 : 5;
            for (Location location : generateCircle(player.getLocation(), radius, radius, false, true)) {
                Block block = location.getBlock();
                BlockData blockData = block.getBlockData();
                // Waterlogged blocks only lose their water and are otherwise kept; the type check
                // below is skipped for them.
                if (blockData instanceof Waterlogged) {
                    ((Waterlogged) blockData).setWaterlogged(false);
                    block.setBlockData(blockData);
                    continue;
                }
                Material type = block.getType();
                if (type == Material.WATER || type == Material.LAVA ||
                    type == Material.SEAGRASS || type == Material.TALL_SEAGRASS || type == Material.KELP_PLANT) {
                    block.setType(Material.AIR);
                }
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getBlockGravity())) {
            event.setCancelled(true);
            Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
            if (targetBlock == null) return;
            // The cylinder has radius 7 and 29 layers, from 14 below to 14 above the target.
            // Sorting by Y processes lower blocks first.
            for (Location location : generateCircle(targetBlock.getLocation().clone().add(0, -14, 0), 7, 29, false, false)
                    .stream().sorted(Comparator.comparingInt(Location::getBlockY)).toList()) {
                Block block = location.getBlock();
                // A block falls only if it is solid, not bedrock, and has nothing solid below it.
                // Because lower blocks become air first, a whole column above a gap falls.
                // Example: air at y, stone at y+1 and y+2: y+1 is converted, and then y+2 sees air
                // below and is converted too.
                if (!block.getType().isSolid() || block.getType() == Material.BEDROCK || block.getRelative(BlockFace.DOWN).getType().isSolid())
                    continue;
                Location blockLocation = block.getLocation().clone().add(0.5, 0, 0.5);
                BlockData blockData = block.getBlockData();
                block.setType(Material.AIR);
                block.getWorld().spawnFallingBlock(blockLocation, blockData);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getLightningRod())) {
            event.setCancelled(true);
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                // Right-click strikes only while the world has a storm, and it hits the block
                // above the target.
                if (!player.getWorld().hasStorm()) return;
                Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                if (targetBlock != null)
                    player.getWorld().strikeLightning(targetBlock.getRelative(BlockFace.UP).getLocation());
            } else if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                // Left-click flips the storm state and reports the new state in the action bar.
                player.getWorld().setStorm(!player.getWorld().hasStorm());
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(Lang.get(player.getWorld().hasStorm() ? "cmd.rain.on" : "cmd.rain.off")));
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getTsunamiWater())) {
            event.setCancelled(true);
            // The shared cooldown lasts 100 ticks and is set only when a wave actually starts;
            // sneaking selects the big wave.
            if (!tsunamiCooldown.contains(player.getUniqueId())) {
                createTsunami(player, Material.WATER, player.isSneaking());
                tsunamiCooldown.add(player.getUniqueId());
                Bukkit.getScheduler().runTaskLater(this, () -> tsunamiCooldown.remove(player.getUniqueId()), 100L);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getTsunamiLava())) {
            event.setCancelled(true);
            if (!tsunamiCooldown.contains(player.getUniqueId())) {
                createTsunami(player, Material.LAVA, player.isSneaking());
                tsunamiCooldown.add(player.getUniqueId());
                Bukkit.getScheduler().runTaskLater(this, () -> tsunamiCooldown.remove(player.getUniqueId()), 100L);
            }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getFireSpreader())) {
            event.setCancelled(true);
            Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
            if (targetBlock == null) return;
            // When the ray stops on a non-solid block, such as fluid (fluids count as hits here)
            // or plants, the block below is used instead.
            if (!targetBlock.getType().isSolid()) targetBlock = targetBlock.getRelative(BlockFace.DOWN);
            // Sneaking widens the square from 5x5 to 11x11 cells; fire goes only into air one
            // block above the target layer.
            int range = player.isSneaking() ? 5 : 2;
            for (int x = -range; x <= range; x++)
                for (int z = -range; z <= range; z++) {
                    Block above = targetBlock.getRelative(x, 1, z);
                    if (above.getType() == Material.AIR) above.setType(Material.FIRE);
                }
            return;
        }

        if (ItemUtils.isSimilar(item, Items.getGrower())) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
                event.setCancelled(true);
                Block clickedBlock = event.getClickedBlock();
                Material type = clickedBlock.getType();
                // On grass or dirt a tree of the biome's type grows above the block; a biome
                // without a mapped type gets a message.
                if (type == Material.GRASS_BLOCK || type == Material.DIRT || type == Material.COARSE_DIRT) {
                    TreeType treeType = BiomeUtils.getTreeType(clickedBlock.getBiome());
                    if (treeType == null) { player.sendMessage(Lang.get("cmd.grower.no_tree_biome")); return; }
                    clickedBlock.getWorld().generateTree(clickedBlock.getRelative(BlockFace.UP).getLocation(), treeType);
                } else if (Tag.SAPLINGS.isTagged(type) || type == Material.MANGROVE_PROPAGULE) {
                    TreeType treeType = getSaplingTreeType(type);
                    if (treeType == null) return;
                    // The sapling is removed first so the tree can grow in its own cell, and it is
                    // put back if generation fails.
                    clickedBlock.setType(Material.AIR);
                    if (!clickedBlock.getWorld().generateTree(clickedBlock.getLocation(), treeType))
                        clickedBlock.setType(type);
                } else {
                    BlockData blockData = clickedBlock.getBlockData();
                    // Any other ageable block is set to its maximum age.
                    if (blockData instanceof Ageable) {
                        ((Ageable) blockData).setAge(((Ageable) blockData).getMaximumAge());
                        clickedBlock.setBlockData(blockData);
                    }
                }
            } else if (event.getAction() == Action.LEFT_CLICK_BLOCK && event.getClickedBlock() != null) {
                Block block = event.getClickedBlock();
                if (Tag.LOGS.isTagged(block.getType())) {
                    Set<Block> blocks = new HashSet<>();
                    // Collects every log connected to the clicked one, corners included.
                    getTreeBlocks(block, blocks);
                    if (blocks.isEmpty()) return;
                    List<Block> logBlocks = blocks.stream().sorted(Comparator.comparingInt(Block::getY)).collect(Collectors.toList());
                    // The lowest log is the base; the remaining list holds the rest of the tree
                    // and decides how tall the leaf scan is.
                    Block baseLog = logBlocks.remove(0);
                    Material sapling = getLogSapling(baseLog.getType());
                    Material leaves = getLogLeaves(baseLog.getType());
                    // Read before the base is cleared. The sapling is placed one tick later, only
                    // on solid ground and only if the cell is still air.
                    boolean belowSolid = baseLog.getRelative(BlockFace.DOWN).getType().isSolid();
                    baseLog.setType(Material.AIR);
                    if (sapling != null && belowSolid) {
                        Bukkit.getScheduler().runTaskLater(this, () -> {
                            if (baseLog.getType() == Material.AIR) baseLog.setType(sapling);
                        }, 1L);
                    }
                    if (!logBlocks.isEmpty() && leaves != null) {
                        for (int x = -3; x <= 3; x++) {
                            // The scan covers 7x7 columns from the base Y up to two above the top
                            // log. Example: base y=64 and top log y=70 give (70+3)-64 = 9 layers,
                            // y=64 through y=72.
                            for (int y = 0; y < (logBlocks.get(logBlocks.size() - 1).getY() + 3) - baseLog.getY(); y++) {
                                for (int z = -3; z <= 3; z++) {
                                    Block leafBlock = baseLog.getLocation().clone().add(x, y, z).getBlock();
                                    if (leafBlock.getType() == leaves) {
                                        boolean touchesOtherTree = false;
                                        outer:
                                        for (int xx = -1; xx <= 1 && !touchesOtherTree; xx++)
                                            for (int yy = -1; yy <= 1 && !touchesOtherTree; yy++)
                                                for (int zz = -1; zz <= 1; zz++) {
                                                    Block otherLog = leafBlock.getLocation().add(xx, yy, zz).getBlock();
                                                    // Leaves next to a log outside this tree are kept so
                                                    // a neighbouring tree keeps its canopy; the labelled
                                                    // break leaves all three neighbour loops at once.
                                                    if (Tag.LOGS.isTagged(otherLog.getType()) && !logBlocks.contains(otherLog)) {
                                                        touchesOtherTree = true;
                                                        break outer;
                                                    }
                                                }
                                        if (!touchesOtherTree) leafBlock.setType(Material.AIR);
                                    }
                                }
                            }
                        }
                    }
                    for (Block log : logBlocks) log.setType(Material.AIR);
                } else {
                    // Left-clicking any other ageable block resets it to age 0.
                    BlockData blockData = block.getBlockData();
                    if (blockData instanceof Ageable) {
                        ((Ageable) blockData).setAge(0);
                        block.setBlockData(blockData);
                    }
                }
            }
        }
    }

    // Suppress advancement chat message for dominuses
    @EventHandler
    public void onPlayerAdvancementDoneEvent(PlayerAdvancementDoneEvent event) {
        if (!isDominus(event.getPlayer())) return;
        event.message(null);
        // Revoke the awarded criteria so the advancement is undone.
        AdvancementProgress progress = event.getPlayer().getAdvancementProgress(event.getAdvancement());
        // The criteria are copied first so that revoking does not change the collection being
        // iterated; the advancement ends with no awarded criteria.
        for (String criterion : new HashSet<>(progress.getAwardedCriteria()))
            progress.revokeCriteria(criterion);
    }

    @EventHandler
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
        // This check reads the set directly and does the same as isDominus.
        if (dominuses.contains(event.getPlayer().getUniqueId())) event.setCancelled(true);
    }

    // Cancel block breaking while a dominus holds a plugin item.
    // Compasses and items with a custom display name count as plugin items;
    // with any other item, blocks break normally.
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!isDominus(player)) return;
        ItemStack held = player.getInventory().getItemInMainHand();
        if (!isPluginItem(held)) return; // regular item — allow normal breaking
        event.setCancelled(true);
    }

    private static boolean isPluginItem(ItemStack item) {
        // Null and air do not count as plugin items, so a dominus with an empty hand breaks blocks
        // normally.
        if (item == null || item.getType() == Material.AIR) return false;
        if (item.getType() == Material.COMPASS) return true;
        return item.hasItemMeta() && item.getItemMeta().hasDisplayName();
    }

    // Drop the held entity when its holder changes worlds.
    @EventHandler
    public void onPlayerChangedWorldEvent(PlayerChangedWorldEvent event) {
        heldEntities.remove(event.getPlayer().getUniqueId());
    }

    // -----------------------------------------------------------------------
    // Tree helpers
    // -----------------------------------------------------------------------

    private void getTreeBlocks(Block startBlock, Set<Block> blocks) {
        // blocks.add returns false for a block already collected, which stops the recursion;
        // duplicates are found through Block equality. Each log branches into 27 calls, the extra
        // one being itself, and recursion depth grows with tree size.
        if (Tag.LOGS.isTagged(startBlock.getType()) && blocks.add(startBlock))
            for (int x = -1; x <= 1; x++)
                for (int y = -1; y <= 1; y++)
                    for (int z = -1; z <= 1; z++)
                        getTreeBlocks(startBlock.getLocation().clone().add(x, y, z).getBlock(), blocks);
    }

    // -----------------------------------------------------------------------
    // Time
    // -----------------------------------------------------------------------

    private void stopTimeChange() {
        // Clearing the field keeps timeTask != null meaning a time task is running.
        if (timeTask != null) { timeTask.cancel(); timeTask = null; }
    }

    private void moveTime(World world, boolean forward) {
        // Any earlier task is stopped first, so at most one time task runs at once.
        stopTimeChange();
        timeTask = Bukkit.getScheduler().runTaskTimer(this, () ->
            world.setTime(world.getTime() + (forward ? 200L : -200L)), 0L, 1L);
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private void toggleGamemode(Player player) {
        // Switches only between creative and spectator; any other mode is left unchanged.
        if      (player.getGameMode() == GameMode.SPECTATOR) player.setGameMode(GameMode.CREATIVE);
        else if (player.getGameMode() == GameMode.CREATIVE)  player.setGameMode(GameMode.SPECTATOR);
    }

    private void sendInvalid(CommandSender sender) {
        sender.sendMessage(Lang.get("cmd.usage.header"));
        sender.sendMessage(Lang.get("cmd.usage.add"));
        sender.sendMessage(Lang.get("cmd.usage.remove"));
        sender.sendMessage(Lang.get("cmd.usage.config"));
    }

    /** Put controller in recipient's tab only: show then hide while the tab-remove packet is suppressed. */
    private void addToTabOnly(Player controller, Player recipient) {
        // The key uses the same recipient:controller format the PLAYER_INFO_REMOVE listener
        // builds, and the finally removes it even if show or hide throws.
        String key = recipient.getUniqueId() + ":" + controller.getUniqueId();
        suppressTabRemoveFor.put(key, Boolean.TRUE);
        try {
            recipient.showPlayer(this, controller);
            recipient.hidePlayer(this, controller);
        } finally {
            suppressTabRemoveFor.remove(key);
        }
    }

    /** Add controllers back visually to all recipients; use tab-only for players who
     *  hide controllers so the controller stays in their tab while the entity stays invisible. */
    private void sendTabAdd(Player controller, Iterable<? extends Player> recipients) {
        DominusConfig cfg = getPlayerConfig(controller.getUniqueId());
        for (Player recipient : recipients) {
            if (recipient.equals(controller)) continue;
            boolean recipIsDominus = isDominus(recipient);
            // Each recipient's type selects which of the controller's invisibility settings
            // applies.
            boolean entityHidden = recipIsDominus ? cfg.isDominusInvisible() : cfg.isPlayersInvisible();
            if (!entityHidden) recipient.showPlayer(this, controller);
            else addToTabOnly(controller, recipient);
        }
    }

    /** Remove controller from the tab list of each recipient whose type it hides the tab from. */
    private void sendTabRemove(Player controller, Iterable<? extends Player> recipients) {
        DominusConfig cfg = getPlayerConfig(controller.getUniqueId());
        try {
            ProtocolManager pm = ProtocolLibrary.getProtocolManager();
            // One packet naming only the controller is built and sent to every recipient that
            // qualifies. A send failure for one recipient skips just that recipient, while a
            // failure building the packet is logged.
            PacketContainer packet = pm.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            packet.getModifier().write(0, Collections.singletonList(controller.getUniqueId()));
            for (Player recipient : recipients) {
                if (recipient.equals(controller)) continue;
                boolean recipIsDominus = isDominus(recipient);
                boolean shouldRemove = recipIsDominus ? cfg.isDominusHideTab() : cfg.isPlayersHideTab();
                if (!shouldRemove) continue;
                try { pm.sendServerPacket(recipient, packet); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            getLogger().warning("sendTabRemove: " + e.getMessage());
        }
    }

    private void saveDominus() {
        try {
            getDataFolder().mkdirs();
            File file = new File(getDataFolder(), "dominus.txt");
            // Guarded so a save can still run if superMobs has not been created.
            Set<UUID> mobModes = superMobs != null ? superMobs.getMobModeDominuses() : Collections.emptySet();
            List<String> lines = new ArrayList<>();
            lines.add("glow=" + (superMobs != null && superMobs.isGlow()));
            // One line per dominus: the UUID, then ":mob" if in mob mode, then ":<GameMode>" if
            // recorded, then ":cfg=" with 15 characters. The default config encodes as
            // F00T11111F00000: a master letter and two flags, a master and five flags, a master
            // and five flags.
            for (UUID uuid : dominuses) {
                StringBuilder sb = new StringBuilder(uuid.toString());
                if (mobModes.contains(uuid)) sb.append(":mob");
                GameMode preGM = preDominusGameModes.get(uuid);
                if (preGM != null) sb.append(":").append(preGM.name());
                DominusConfig cfg = playerConfigs.get(uuid);
                if (cfg != null) {
                    sb.append(":cfg=")
                      .append(masterChar(cfg.general)).append(cfg.allowPickups?'1':'0').append(cfg.allowXpAbsorption?'1':'0')
                      .append(masterChar(cfg.visibilityPlayers)).append(cfg.playersInvisible?'1':'0').append(cfg.playersHideTab?'1':'0').append(cfg.playersFakeMsg?'1':'0').append(cfg.playersMuteSounds?'1':'0').append(cfg.playersHideParticles?'1':'0')
                      .append(masterChar(cfg.visibilityDominus)).append(cfg.dominusInvisible?'1':'0').append(cfg.dominusHideTab?'1':'0').append(cfg.dominusFakeMsg?'1':'0').append(cfg.dominusMuteSounds?'1':'0').append(cfg.dominusHideParticles?'1':'0');
                }
                lines.add(sb.toString());
            }
            // Persist config for players not currently in dominus mode
            for (Map.Entry<UUID, DominusConfig> entry : playerConfigs.entrySet()) {
                if (dominuses.contains(entry.getKey())) continue;
                DominusConfig nc = entry.getValue();
                lines.add("pref=" + entry.getKey()
                    + ":cfg=" + masterChar(nc.general) + (nc.allowPickups?'1':'0') + (nc.allowXpAbsorption?'1':'0')
                    + masterChar(nc.visibilityPlayers) + (nc.playersInvisible?'1':'0') + (nc.playersHideTab?'1':'0') + (nc.playersFakeMsg?'1':'0') + (nc.playersMuteSounds?'1':'0') + (nc.playersHideParticles?'1':'0')
                    + masterChar(nc.visibilityDominus) + (nc.dominusInvisible?'1':'0') + (nc.dominusHideTab?'1':'0') + (nc.dominusFakeMsg?'1':'0') + (nc.dominusMuteSounds?'1':'0') + (nc.dominusHideParticles?'1':'0'));
            }
            // The whole file is rewritten on every save.
            Files.write(file.toPath(), lines);
        } catch (Exception e) {
            getLogger().warning("Could not save dominuses: " + e.getMessage());
        }
    }

    private void loadDominus() {
        File file = new File(getDataFolder(), "dominus.txt");
        if (!file.exists()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.startsWith("glow=")) {
                    // Anything other than the exact text "true" turns glow off.
                    if (superMobs != null) superMobs.setGlow(line.substring(5).equals("true"));
                    continue;
                }
                if (line.startsWith("pref=")) {
                    // UUID strings contain no colons, so splitting on ':' keeps the UUID whole in
                    // the first part.
                    String[] parts = line.substring(5).split(":");
                    try {
                        UUID uuid = UUID.fromString(parts[0]);
                        for (int i = 1; i < parts.length; i++) {
                            if (!parts[i].startsWith("cfg=")) continue;
                            String flags = parts[i].substring(4);
                            DominusConfig cfg = getPlayerConfig(uuid);
                            // Shorter flag strings are ignored and keep the defaults. A master
                            // letter other than T or F reads as PERSONALIZE, and any flag
                            // character other than '1' reads as false.
                            if (flags.length() >= 15) {
                                cfg.general             = parseMaster(flags.charAt(0));
                                cfg.allowPickups         = flags.charAt(1) == '1';
                                cfg.allowXpAbsorption    = flags.charAt(2) == '1';
                                cfg.visibilityPlayers    = parseMaster(flags.charAt(3));
                                cfg.playersInvisible     = flags.charAt(4) == '1';
                                cfg.playersHideTab       = flags.charAt(5) == '1';
                                cfg.playersFakeMsg       = flags.charAt(6) == '1';
                                cfg.playersMuteSounds    = flags.charAt(7) == '1';
                                cfg.playersHideParticles = flags.charAt(8) == '1';
                                cfg.visibilityDominus    = parseMaster(flags.charAt(9));
                                cfg.dominusInvisible     = flags.charAt(10) == '1';
                                cfg.dominusHideTab       = flags.charAt(11) == '1';
                                cfg.dominusFakeMsg       = flags.charAt(12) == '1';
                                cfg.dominusMuteSounds    = flags.charAt(13) == '1';
                                cfg.dominusHideParticles = flags.charAt(14) == '1';
                            }
                        }
                    } catch (IllegalArgumentException ignored) {}
                    continue;
                }
                // A malformed UUID on a dominus line throws to the outer catch, which logs it and
                // stops reading the rest of the file.
                String[] parts = line.split(":");
                UUID uuid = UUID.fromString(parts[0]);
                dominuses.add(uuid);
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].equals("mob")) {
                        if (superMobs != null) superMobs.setMobModeByUUID(uuid, true);
                    } else if (parts[i].startsWith("cfg=")) {
                        String flags = parts[i].substring(4);
                        DominusConfig cfg = getPlayerConfig(uuid);
                        if (flags.length() >= 15) {
                            cfg.general             = parseMaster(flags.charAt(0));
                            cfg.allowPickups         = flags.charAt(1) == '1';
                            cfg.allowXpAbsorption    = flags.charAt(2) == '1';
                            cfg.visibilityPlayers    = parseMaster(flags.charAt(3));
                            cfg.playersInvisible     = flags.charAt(4) == '1';
                            cfg.playersHideTab       = flags.charAt(5) == '1';
                            cfg.playersFakeMsg       = flags.charAt(6) == '1';
                            cfg.playersMuteSounds    = flags.charAt(7) == '1';
                            cfg.playersHideParticles = flags.charAt(8) == '1';
                            cfg.visibilityDominus    = parseMaster(flags.charAt(9));
                            cfg.dominusInvisible     = flags.charAt(10) == '1';
                            cfg.dominusHideTab       = flags.charAt(11) == '1';
                            cfg.dominusFakeMsg       = flags.charAt(12) == '1';
                            cfg.dominusMuteSounds    = flags.charAt(13) == '1';
                            cfg.dominusHideParticles = flags.charAt(14) == '1';
                        }
                    } else {
                        // Any part that is neither "mob" nor "cfg=" is tried as a GameMode name;
                        // unknown names are ignored.
                        try { preDominusGameModes.put(uuid, GameMode.valueOf(parts[i])); }
                        catch (IllegalArgumentException ignored) {}
                    }
                }
            }
        } catch (Exception e) {
            getLogger().warning("Could not load dominuses: " + e.getMessage());
        }
    }

    // Persist a player's pre-dominus inventory so it can be restored even across crashes
    private void savePendingInventory(UUID uuid, ItemStack[] contents) {
        try {
            getDataFolder().mkdirs();
            File file = new File(getDataFolder(), "pending_inventories.yml");
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // The player's whole section is cleared so slots left over from an earlier save do not
            // come back.
            yaml.set(uuid.toString(), null); // wipe old ghost data first
            for (int i = 0; i < contents.length; i++) {
                // Only non-empty slots are stored, under keys such as "<uuid>.s0"; empty slots are
                // absent and read back as null.
                if (contents[i] != null && contents[i].getType() != Material.AIR)
                    yaml.set(uuid + ".s" + i, contents[i]);
            }
            yaml.save(file);
        } catch (Exception e) {
            getLogger().warning("Could not save pending inventory for " + uuid + ": " + e.getMessage());
        }
    }

    // Load and remove a persisted inventory (called on /dominus remove)
    private ItemStack[] popPendingInventory(UUID uuid) {
        try {
            File file = new File(getDataFolder(), "pending_inventories.yml");
            if (!file.exists()) return null;
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // Returns null when there is no file or no section for this player, and remove then
            // leaves the inventory empty.
            if (!yaml.contains(uuid.toString())) return null;
            ItemStack[] contents = new ItemStack[41];
            // Reads keys s0 through s40; missing keys give null slots. The section is deleted and
            // the file saved before returning, so each saved inventory is restored once.
            for (int i = 0; i < contents.length; i++)
                contents[i] = yaml.getItemStack(uuid + ".s" + i);
            yaml.set(uuid.toString(), null);
            yaml.save(file);
            return contents;
        } catch (Exception e) {
            getLogger().warning("Could not load pending inventory for " + uuid + ": " + e.getMessage());
            return null;
        }
    }

    private static char masterChar(DominusConfig.MasterState m) {
        // Writes the single letters that parseMaster reads back; PERSONALIZE is written as 'P'.
        return switch (m) { case TRUE -> 'T'; case FALSE -> 'F'; default -> 'P'; };
    }

    private static DominusConfig.MasterState parseMaster(char c) {
        return switch (c) {
            case 'T' -> DominusConfig.MasterState.TRUE;
            case 'F' -> DominusConfig.MasterState.FALSE;
            default  -> DominusConfig.MasterState.PERSONALIZE;
        };
    }

    private void refreshGlow() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Every non-dominus stops glowing at once; the task one tick later sets the state from
            // the glow flag as it stands when the task runs.
            if (!isDominus(p)) p.setGlowing(false);
        }
        Bukkit.getScheduler().runTask(this, () -> {
            boolean glowOn = superMobs.isGlow();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!isDominus(p)) p.setGlowing(glowOn);
            }
        });
    }

    private void displayConfig(CommandSender sender, DominusConfig cfg) {
        sender.sendMessage(Lang.get("cmd.config.header"));

        // --- General ---
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.general"), cfg.general, "general"));
        boolean gP = cfg.general == DominusConfig.MasterState.PERSONALIZE;
        boolean glowOn = superMobs.isGlow();
        // Under PERSONALIZE the panel shows the plugin-wide glow flag; TRUE and FALSE show their
        // forced value.
        boolean glowEffective = cfg.general == DominusConfig.MasterState.TRUE ? true
                             : cfg.general == DominusConfig.MasterState.FALSE ? false : glowOn;
        sender.sendMessage(subLine("toggle_glow", glowEffective, gP, glowOn,
            "/dominus config general toggle_glow "));
        sender.sendMessage(subLine("allow_pickups", cfg.isAllowPickups(), gP, cfg.allowPickups,
            "/dominus config general allow_pickups "));
        sender.sendMessage(subLine("allow_xp_absorption", cfg.isAllowXpAbsorption(), gP, cfg.allowXpAbsorption,
            "/dominus config general allow_xp_absorption "));

        // --- Players ---
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.players"), cfg.visibilityPlayers, "players"));
        boolean pP = cfg.visibilityPlayers == DominusConfig.MasterState.PERSONALIZE;
        sender.sendMessage(subLine("invisible", cfg.isPlayersInvisible(), pP, cfg.playersInvisible,
            "/dominus config players invisible "));
        sender.sendMessage(subLine("hide_tab", cfg.isPlayersHideTab(), pP, cfg.playersHideTab,
            "/dominus config players hide_tab "));
        sender.sendMessage(subLine("fake_connect_disconnect", cfg.isPlayersFakeMsg(), pP, cfg.playersFakeMsg,
            "/dominus config players fake_connect_disconnect "));
        sender.sendMessage(subLine("mute_sounds", cfg.isPlayersMuteSounds(), pP, cfg.playersMuteSounds,
            "/dominus config players mute_sounds "));
        sender.sendMessage(subLine("hide_particles", cfg.isPlayersHideParticles(), pP, cfg.playersHideParticles,
            "/dominus config players hide_particles "));

        // --- Dominuses ---
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.dominuses"), cfg.visibilityDominus, "dominus"));
        boolean cP = cfg.visibilityDominus == DominusConfig.MasterState.PERSONALIZE;
        sender.sendMessage(subLine("invisible", cfg.isDominusInvisible(), cP, cfg.dominusInvisible,
            "/dominus config dominus invisible "));
        sender.sendMessage(subLine("hide_tab", cfg.isDominusHideTab(), cP, cfg.dominusHideTab,
            "/dominus config dominus hide_tab "));
        sender.sendMessage(subLine("fake_connect_disconnect", cfg.isDominusFakeMsg(), cP, cfg.dominusFakeMsg,
            "/dominus config dominus fake_connect_disconnect "));
        sender.sendMessage(subLine("mute_sounds", cfg.isDominusMuteSounds(), cP, cfg.dominusMuteSounds,
            "/dominus config dominus mute_sounds "));
        sender.sendMessage(subLine("hide_particles", cfg.isDominusHideParticles(), cP, cfg.dominusHideParticles,
            "/dominus config dominus hide_particles "));
    }

    private static Component masterLine(String title, DominusConfig.MasterState current, String category) {
        return Component.text("[" + title + "] ").color(NamedTextColor.YELLOW)
            .append(masterBtn("true",        current == DominusConfig.MasterState.TRUE,        "/dominus config " + category + " true"))
            .append(Component.text("  "))
            .append(masterBtn("false",       current == DominusConfig.MasterState.FALSE,       "/dominus config " + category + " false"))
            .append(Component.text("  "))
            .append(masterBtn("personalize", current == DominusConfig.MasterState.PERSONALIZE, "/dominus config " + category + " personalize"));
    }

    private static Component masterBtn(String label, boolean active, String cmd) {
        NamedTextColor col = switch (label) {
            case "true"  -> NamedTextColor.GREEN;
            case "false" -> NamedTextColor.RED;
            default      -> NamedTextColor.YELLOW;
        };
        // The current state is shown bold and cannot be clicked; the other two are grey buttons
        // that run the command to select them.
        if (active)
            return Component.text("[" + label + "]").color(col).decorate(TextDecoration.BOLD);
        return Component.text("[" + label + "]").color(NamedTextColor.DARK_GRAY)
            .clickEvent(ClickEvent.runCommand(cmd))
            .hoverEvent(HoverEvent.showText(Component.text(Lang.get("cmd.config.click_to_select")).color(NamedTextColor.GRAY)));
    }

    // rawValue = the actual stored sub-value (what gets flipped when clicked)
    // effective = the resolved getter value (shown read-only when not clickable)
    private static Component subLine(String name, boolean effective, boolean clickable, boolean rawValue, String cmdPrefix) {
        Component icon;
        if (clickable) {
            icon = Component.text(rawValue ? "✔" : "✗")
                .color(rawValue ? NamedTextColor.GREEN : NamedTextColor.RED)
                .clickEvent(ClickEvent.runCommand(cmdPrefix + !rawValue))
                .hoverEvent(HoverEvent.showText(Component.text(Lang.get(rawValue ? "cmd.config.click_to_disable" : "cmd.config.click_to_enable")).color(NamedTextColor.GRAY)));
        } else {
            icon = Component.text(effective ? "✔" : "✗")
                .color(NamedTextColor.DARK_GRAY)
                .hoverEvent(HoverEvent.showText(Component.text(Lang.get("cmd.config.set_personalize_to_edit")).color(NamedTextColor.GRAY)));
        }
        return Component.text("  → " + name + ": ").color(NamedTextColor.GRAY).append(icon);
    }

    // -----------------------------------------------------------------------
    // Dominus helpers
    // -----------------------------------------------------------------------

    private boolean isDominus(Player player) {
        return dominuses.contains(player.getUniqueId());
    }

    private void giveHotbar(Player player) {
        // Clearing first removes everything the player held, which is why add snapshots the
        // inventory before this runs. Slots 0-8 are the hotbar, and the other three tools go into
        // main-inventory slots 27, 34 and 35.
        player.getInventory().clear();
        player.getInventory().setItem(0, Items.getTimeItem());
        player.getInventory().setItem(1, Items.getBlockGravity());
        player.getInventory().setItem(2, Items.getGrower());
        player.getInventory().setItem(3, Items.getFireSpreader());
        player.getInventory().setItem(4, Items.getLightningRod());
        player.getInventory().setItem(5, Items.getDrainer());
        player.getInventory().setItem(6, Items.getTsunamiWater());
        player.getInventory().setItem(7, Items.getTsunamiLava());
        player.getInventory().setItem(8, Items.getMobSwitcher());
        player.getInventory().setItem(27, Items.getGamemodeItem());
        player.getInventory().setItem(34, Items.getEntityHolder());
        player.getInventory().setItem(35, Items.getSnow());
    }

    // -----------------------------------------------------------------------
    // World effects
    // -----------------------------------------------------------------------

    private void createTsunami(final Player player, final Material fluid, boolean big) {
        Vector lookDir = player.getLocation().getDirection().setY(0);
        // Looking almost straight up or down leaves no horizontal direction, so +Z is used
        // instead.
        if (lookDir.lengthSquared() < 0.001) lookDir = new Vector(0, 0, 1);
        lookDir.normalize();
        // Horizontal perpendicular so the wall is facing forward, not the ground
        final Vector right = new Vector(-lookDir.getZ(), 0, lookDir.getX());
        Location center = player.getLocation();
        // A small wave is 5 blocks wide, 4 high and aimed at a point 30 blocks ahead; a big one is
        // 19 wide, 12 high and 60 ahead.
        int halfWidth = big ? 9 : 2;
        int height    = big ? 12 : 4;
        int distance  = big ? 60 : 30;
        Location target = center.clone().add(lookDir.clone().multiply(distance));
        Vector targetVec = target.toVector();
        List<Block> sourceBlocks = new ArrayList<>();
        for (int w = -halfWidth; w <= halfWidth; w++) {
            for (int h = 0; h < height; h++) {
                Block b = center.clone().add(right.clone().multiply(w)).add(0, h, 0).getBlock();
                // Fluid is placed only in non-solid cells, and only those cells become wave
                // sources.
                if (!b.getType().isSolid()) {
                    b.setType(fluid);
                    sourceBlocks.add(b);
                }
            }
        }
        // Lava steps every three ticks and water every tick.
        long delay = fluid == Material.LAVA ? 3L : 1L;
        for (Block srcBlock : sourceBlocks) {
            Vector blockVec = srcBlock.getLocation().toVector();
            // Each source runs its own iterator toward one shared target point, so the wall
            // narrows as it travels; the length is rounded up so the path reaches the target.
            Vector direction = targetVec.clone().subtract(blockVec).normalize();
            int dist = (int) Math.ceil(blockVec.distance(targetVec));
            BlockIterator iterator = new BlockIterator(player.getWorld(), blockVec, direction, 0, dist);
            if (!iterator.hasNext()) {
                // A source with no path is turned back to air if it still holds the fluid.
                if (srcBlock.getType() == fluid) srcBlock.setType(Material.AIR);
                continue;
            }
            final Block[] next = {iterator.next()};
            if (!next[0].getType().isSolid()) next[0].setType(fluid);
            Bukkit.getScheduler().runTaskTimer(this, task -> {
                // Each step clears the previous cell only if it still holds the fluid, so blocks
                // the fluid never replaced are left alone.
                if (next[0].getType() == fluid) next[0].setType(Material.AIR);
                if (iterator.hasNext()) {
                    next[0] = iterator.next();
                    if (!next[0].getType().isSolid()) next[0].setType(fluid);
                    for (Entity entity : next[0].getChunk().getEntities()) {
                        // Living entities in the new cell are pushed 0.6 along the path. Players
                        // are pushed only in survival mode; those in any other mode are skipped.
                        if (entity instanceof LivingEntity && !(entity instanceof Player
                                && ((Player) entity).getGameMode() != GameMode.SURVIVAL)) {
                            if (entity.getLocation().getBlock().equals(next[0])) {
                                entity.setVelocity(entity.getVelocity().add(direction.clone().multiply(0.6)));
                            }
                        }
                    }
                } else {
                    task.cancel();
                }
            }, delay, delay);
        }
    }

    // -----------------------------------------------------------------------
    // Block helpers
    // -----------------------------------------------------------------------

    private static TreeType getSaplingTreeType(Material sapling) {
        // Types outside this list give null, and the grower then does nothing.
        return switch (sapling) {
            case OAK_SAPLING      -> TreeType.TREE;
            case SPRUCE_SAPLING   -> TreeType.REDWOOD;
            case BIRCH_SAPLING    -> TreeType.BIRCH;
            case JUNGLE_SAPLING   -> TreeType.JUNGLE;
            case ACACIA_SAPLING   -> TreeType.ACACIA;
            case DARK_OAK_SAPLING -> TreeType.DARK_OAK;
            case CHERRY_SAPLING   -> TreeType.CHERRY;
            case MANGROVE_PROPAGULE -> TreeType.MANGROVE;
            default               -> null;
        };
    }

    /**
     * Any log type not listed gives null, so felling that log replants nothing.
     */
    private static Material getLogSapling(Material log) {
        return switch (log) {
            case OAK_LOG      -> Material.OAK_SAPLING;
            case SPRUCE_LOG   -> Material.SPRUCE_SAPLING;
            case BIRCH_LOG    -> Material.BIRCH_SAPLING;
            case JUNGLE_LOG   -> Material.JUNGLE_SAPLING;
            case ACACIA_LOG   -> Material.ACACIA_SAPLING;
            case DARK_OAK_LOG -> Material.DARK_OAK_SAPLING;
            case MANGROVE_LOG -> Material.MANGROVE_PROPAGULE;
            case CHERRY_LOG   -> Material.CHERRY_SAPLING;
            case PALE_OAK_LOG -> Material.PALE_OAK_SAPLING;
            default           -> null;
        };
    }

    /**
     * A null result skips leaf removal in the grower, and only the logs are cleared.
     */
    private static Material getLogLeaves(Material log) {
        return switch (log) {
            case OAK_LOG      -> Material.OAK_LEAVES;
            case SPRUCE_LOG   -> Material.SPRUCE_LEAVES;
            case BIRCH_LOG    -> Material.BIRCH_LEAVES;
            case JUNGLE_LOG   -> Material.JUNGLE_LEAVES;
            case ACACIA_LOG   -> Material.ACACIA_LEAVES;
            case DARK_OAK_LOG -> Material.DARK_OAK_LEAVES;
            case MANGROVE_LOG -> Material.MANGROVE_LEAVES;
            case CHERRY_LOG   -> Material.CHERRY_LEAVES;
            case PALE_OAK_LOG -> Material.PALE_OAK_LEAVES;
            default           -> null;
        };
    }

    // -----------------------------------------------------------------------
    // Geometry helpers
    // -----------------------------------------------------------------------

    private List<Location> generateCircle(Location centre, int radius, int height, boolean hollow, boolean sphere) {
        List<Location> blocks = new ArrayList<>();
        int cx = centre.getBlockX(), cy = centre.getBlockY(), cz = centre.getBlockZ();
        // Columns are kept when their squared horizontal distance is strictly below radius
        // squared. Example: with radius 5, offset (3,3) gives 18 and is kept, while (3,4) gives 25
        // and is not.
        for (int x = cx - radius; x <= cx + radius; x++)
            for (int z = cz - radius; z <= cz + radius; z++)
                for (int y = sphere ? cy - radius : cy; y < (sphere ? cy + radius : cy + height); y++) {
                    double dist = (cx - x) * (cx - x) + (cz - z) * (cz - z)
                                + (sphere ? (cy - y) * (cy - y) : 0);
                    // With hollow set, only cells with squared distance at least (radius-1)²
                    // remain, leaving a one-block shell.
                    if (dist < radius * radius && (!hollow || dist >= (radius - 1) * (radius - 1)))
                        blocks.add(new Location(centre.getWorld(), x, y, z));
                }
        return blocks;
    }

    private Entity getLookingAt(Player player) {
        // Walks up to 60 blocks from the eyes and does not stop at solid blocks. At each block
        // every living entity in the world is checked, so the cost grows with distance times
        // entity count.
        BlockIterator iterator = new BlockIterator(player.getEyeLocation(), 0, 60);
        while (iterator.hasNext()) {
            Block block = iterator.next();
            for (Entity entity : player.getWorld().getEntitiesByClass(LivingEntity.class)) {
                if ((entity instanceof Player)) continue;
                // Compares against the block's corner location; the first non-player within about
                // 1.12 blocks (squared distance below 1.25) is returned.
                if (entity.getLocation().distanceSquared(block.getLocation()) < 1.25) return entity;
            }
        }
        return null;
    }
}
