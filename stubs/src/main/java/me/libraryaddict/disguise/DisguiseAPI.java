// Stand-in for LibsDisguises: which entities are disguised, and as what.
package me.libraryaddict.disguise;

import java.util.Map;
import java.util.WeakHashMap;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;

public final class DisguiseAPI {
    private static final Map<Entity, Disguise> DISGUISES = new WeakHashMap<>();

    private DisguiseAPI() {
    }

    public static Disguise getDisguise(Entity entity) {
        return DISGUISES.get(entity);
    }

    /**
     * Only records the disguise; nothing is sent to players, unlike LibsDisguises.
     */
    public static void disguiseToAll(Entity entity, Disguise disguise) {
        DISGUISES.put(entity, disguise);
    }

    public static void undisguiseToAll(Entity entity) {
        DISGUISES.remove(entity);
    }
}
