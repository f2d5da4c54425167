// Stand-in for the Paper API: block data of a block that can hold water.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Waterlogged extends BlockData {
    private boolean waterlogged;

    public Waterlogged(Material material) {
        super(material);
    }

    public boolean isWaterlogged() {
        return waterlogged;
    }

    public void setWaterlogged(boolean waterlogged) {
        this.waterlogged = waterlogged;
    }

    @Override
    public String toString() {
        return super.toString() + "[waterlogged=" + waterlogged + "]";
    }
}
