// Stand-in for the Paper API: a named set of materials.
package org.bukkit;

import java.util.Set;

public final class Tag<T extends Keyed> {
    /**
     * Only these logs; the game's tag also holds wood, stripped logs and stems.
     */
    public static final Tag<Material> LOGS = new Tag<>(Set.of(Material.OAK_LOG, Material.SPRUCE_LOG, Material.BIRCH_LOG,
            Material.JUNGLE_LOG, Material.ACACIA_LOG, Material.DARK_OAK_LOG, Material.MANGROVE_LOG, Material.CHERRY_LOG,
            Material.PALE_OAK_LOG));
    public static final Tag<Material> SAPLINGS = new Tag<>(Set.of(Material.OAK_SAPLING, Material.SPRUCE_SAPLING,
            Material.BIRCH_SAPLING, Material.JUNGLE_SAPLING, Material.ACACIA_SAPLING, Material.DARK_OAK_SAPLING,
            Material.CHERRY_SAPLING, Material.PALE_OAK_SAPLING));

    private final Set<T> values;

    private Tag(Set<T> values) {
        this.values = values;
    }

    public boolean isTagged(T item) {
        return values.contains(item);
    }
}
