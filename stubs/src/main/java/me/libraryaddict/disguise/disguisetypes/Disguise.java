// Stand-in for LibsDisguises: a disguise that shows an entity as another entity type.
package me.libraryaddict.disguise.disguisetypes;

import org.bukkit.entity.EntityType;

public class Disguise {
    public Disguise(EntityType type) {
    }
}
