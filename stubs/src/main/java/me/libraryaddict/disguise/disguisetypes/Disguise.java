// Stand-in for LibsDisguises: a disguise that shows an entity as another entity type.
package me.libraryaddict.disguise.disguisetypes;

import org.bukkit.entity.EntityType;

public class Disguise {
    private final EntityType type;

    public Disguise(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }
}
