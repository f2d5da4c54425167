// Stand-in for the Paper API: a falling block entity that keeps the block data it carries (it does not fall here).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData blockData;

    public FallingBlock(Location location, BlockData blockData) {
        super(EntityType.FALLING_BLOCK, location);
        this.blockData = blockData.clone();
    }

    public BlockData getBlockData() {
        return blockData.clone();
    }
}
