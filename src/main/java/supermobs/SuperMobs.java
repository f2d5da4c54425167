package supermobs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.libraryaddict.disguise.DisguiseAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import worldcontroller.Items;
import worldcontroller.util.Lang;

/**
 * Mob mode for dominuses: the set of players in it, their hotbar, disguise and invisibility
 * clean-up, and the global glow flag.
 */
public class SuperMobs {

    private boolean glow;
    private final Set<UUID> mobModeDominuses = new HashSet<>();

    // Online mob-mode players lose their disguise and invisibility; the set itself is kept.
    public void onDisable() {
        for (UUID uuid : mobModeDominuses) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            undisguise(p, false, false, false);
            invisStatus(p, false);
        }
    }

    public boolean isGlow() { return glow; }
    public void setGlow(boolean glow) { this.glow = glow; }

    public boolean isMobMode(Player player) {
        return mobModeDominuses.contains(player.getUniqueId());
    }

    public void setMobMode(Player player, boolean mobMode) {
        setMobModeByUUID(player.getUniqueId(), mobMode);
    }

    public void setMobModeByUUID(UUID uuid, boolean mobMode) {
        if (mobMode) mobModeDominuses.add(uuid);
        else mobModeDominuses.remove(uuid);
    }

    public Set<UUID> getMobModeDominuses() {
        return mobModeDominuses;
    }

    /**
     * The inventory is cleared first, so the world switcher in slot 8 is the only item.
     */
    public void giveHotbar(Player player) {
        player.getInventory().clear();
        player.getInventory().setItem(8, Items.getWorldSwitcher());
    }

    public void undisguise(Player player, boolean notify, boolean leaveMobMode, boolean giveHotbar) {
        if (DisguiseAPI.getDisguise(player) != null) DisguiseAPI.undisguiseToAll(player);
        if (notify) player.sendMessage(Lang.get("mob.undisguised"));
        if (leaveMobMode) setMobMode(player, false);
        if (giveHotbar) giveHotbar(player);
    }

    public void invisStatus(Player player, boolean invisible) {
        if (invisible) player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, PotionEffect.INFINITE_DURATION, 0));
        else player.removePotionEffect(PotionEffectType.INVISIBILITY);
    }
}
