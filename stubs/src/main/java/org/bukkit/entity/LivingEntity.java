// Stand-in for the Paper API: a mob or player, which can have potion effects.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    protected LivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // Effects never expire here; in Paper they end when their duration runs out.
        effects.put(effect.getType(), effect);
        sendFlags();
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) sendFlags();
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        // A live view; Paper returns a copy.
        return effects.values();
    }

    @Override
    protected byte flags() {
        return (byte) (super.flags() | (hasPotionEffect(PotionEffectType.INVISIBILITY) ? 0x20 : 0));
    }
}
