// Stand-in for the Paper API: the blocks that a ray passes through, in order, up to a distance.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class BlockIterator implements Iterator<Block> {
    private final World world;
    private final int maxDistance;
    private final int[] cell = new int[3];
    private final int[] step = new int[3];
    private final double[] tMax = new double[3];
    private final double[] tDelta = new double[3];
    private double t;

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        this.world = world;
        this.maxDistance = maxDistance;
        double[] p = {start.getX(), start.getY() + yOffset, start.getZ()};
        Vector d = direction.clone().normalize();
        double[] dir = {d.getX(), d.getY(), d.getZ()};
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(p[i]);
            step[i] = dir[i] > 0 ? 1 : dir[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dir[i]);
            double boundary = step[i] > 0 ? cell[i] + 1 : cell[i];
            tMax[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : (boundary - p[i]) / dir[i];
        }
    }

    public BlockIterator(Location location, double yOffset, int maxDistance) {
        this(location.getWorld(), location.toVector(), location.getDirection(), yOffset, maxDistance);
    }

    @Override
    public boolean hasNext() {
        // A maxDistance of 0 yields only the starting block here, while in Bukkit 0 means no
        // distance limit.
        return t <= maxDistance;
    }

    @Override
    public Block next() {
        if (!hasNext()) throw new NoSuchElementException();
        Block block = world.getBlockAt(cell[0], cell[1], cell[2]);
        int axis = tMax[0] <= tMax[1] ? (tMax[0] <= tMax[2] ? 0 : 2) : (tMax[1] <= tMax[2] ? 1 : 2);
        t = tMax[axis];
        cell[axis] += step[axis];
        tMax[axis] += tDelta[axis];
        return block;
    }
}
