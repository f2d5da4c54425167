// Stand-in for the Paper API: the materials that the plugin names and the stand-in world is made of.
package org.bukkit;

import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;

public enum Material implements Keyed {
    AIR, WATER, LAVA, FIRE, SNOW, SEAGRASS, TALL_SEAGRASS, KELP_PLANT, WHEAT, CARROTS,
    STONE(true), DIRT(true), GRASS_BLOCK(true), COARSE_DIRT(true), BEDROCK(true), GRAVEL(true), SPAWNER(true),
    SNOW_BLOCK(true), OAK_SLAB(true), MUSHROOM_STEM(true), RED_MUSHROOM_BLOCK(true),
    OAK_LOG(true), SPRUCE_LOG(true), BIRCH_LOG(true), JUNGLE_LOG(true), ACACIA_LOG(true), DARK_OAK_LOG(true),
    MANGROVE_LOG(true), CHERRY_LOG(true), PALE_OAK_LOG(true),
    OAK_LEAVES(true), SPRUCE_LEAVES(true), BIRCH_LEAVES(true), JUNGLE_LEAVES(true), ACACIA_LEAVES(true),
    DARK_OAK_LEAVES(true), MANGROVE_LEAVES(true), CHERRY_LEAVES(true), PALE_OAK_LEAVES(true),
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING, CHERRY_SAPLING,
    PALE_OAK_SAPLING, MANGROVE_PROPAGULE,
    CLOCK, NETHER_STAR, STICK, BONE_MEAL, BLAZE_ROD, BLAZE_POWDER, BUCKET, WATER_BUCKET, LAVA_BUCKET, SNOWBALL,
    GOLD_INGOT, IRON_INGOT, COMPASS, DIAMOND, PIG_SPAWN_EGG;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return switch (this) {
            case WHEAT, CARROTS -> new Ageable(this, 7);
            case OAK_SLAB -> new Waterlogged(this);
            // All other materials get plain BlockData, unlike Paper, where water gives Levelled
            // and logs Orientable data.
            default -> new BlockData(this);
        };
    }
}
