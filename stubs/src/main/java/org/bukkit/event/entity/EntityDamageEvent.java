// Stand-in for the Paper API: an entity takes damage from a cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {
    public enum DamageCause { ENTITY_ATTACK, FALL, SUFFOCATION, FIRE, LAVA, DROWNING, LIGHTNING, VOID }

    private final Entity entity;
    private final DamageCause cause;

    /**
     * Carries no damage amount, unlike Paper's event, which has getDamage.
     */
    public EntityDamageEvent(Entity entity, DamageCause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }
}
