// Stand-in for the Paper API: entity types; living ones are spawned as LivingEntity.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true), FALLING_BLOCK(false), ZOMBIE(true), SKELETON(true), CREEPER(true), PIG(true), COW(true), SHEEP(true);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
