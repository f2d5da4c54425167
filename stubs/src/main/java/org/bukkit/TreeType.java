// Stand-in for the Paper API: the kinds of tree a world can grow, with the log and leaves each is made of.
package org.bukkit;

public enum TreeType {
    TREE(Material.OAK_LOG, Material.OAK_LEAVES), BIG_TREE(Material.OAK_LOG, Material.OAK_LEAVES),
    REDWOOD(Material.SPRUCE_LOG, Material.SPRUCE_LEAVES), BIRCH(Material.BIRCH_LOG, Material.BIRCH_LEAVES),
    JUNGLE(Material.JUNGLE_LOG, Material.JUNGLE_LEAVES), SWAMP(Material.OAK_LOG, Material.OAK_LEAVES),
    RED_MUSHROOM(Material.MUSHROOM_STEM, Material.RED_MUSHROOM_BLOCK), DARK_OAK(Material.DARK_OAK_LOG, Material.DARK_OAK_LEAVES),
    ACACIA(Material.ACACIA_LOG, Material.ACACIA_LEAVES), CHERRY(Material.CHERRY_LOG, Material.CHERRY_LEAVES),
    MANGROVE(Material.MANGROVE_LOG, Material.MANGROVE_LEAVES);

    final Material log;
    final Material leaves;

    TreeType(Material log, Material leaves) {
        this.log = log;
        this.leaves = leaves;
    }
}
