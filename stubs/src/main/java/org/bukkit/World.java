// Stand-in for the Paper API: a flat world (bedrock at -64, stone to 60, dirt 61-63, grass at 64) that keeps changed blocks.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final Server server;
    private final String name;
    private final Environment environment;
    private final Map<Long, TreeMap<Integer, BlockData>> changed = new HashMap<>();
    private final Map<Block, CreatureSpawner> spawners = new HashMap<>();
    private final List<Location> strikes = new ArrayList<>();
    private Biome biome = Biome.PLAINS;
    private long time;
    private boolean storm;

    public World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public Biome getBiome() { return biome; }
    public void setBiome(Biome biome) { this.biome = biome; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public List<Location> getStrikes() { return strikes; }

    /** The time of day, 0 to 23999; setting it past either end wraps around. */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        TreeMap<Integer, BlockData> column = changed.get(key(x, z));
        BlockData data = column == null ? null : column.get(y);
        if (data != null) return data.clone();
        Material m = y == -64 ? Material.BEDROCK : y < -64 || y > 64 ? Material.AIR
                : y <= 60 ? Material.STONE : y < 64 ? Material.DIRT : Material.GRASS_BLOCK;
        return m.createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        changed.computeIfAbsent(key(x, z), k -> new TreeMap<>()).put(y, data.clone());
        if (data.getMaterial() != Material.SPAWNER) spawners.remove(getBlockAt(x, y, z));
    }

    /** The block's state: a spawner keeps its spawned type as long as the block stays a spawner. */
    public BlockState getState(Block block) {
        if (block.getType() != Material.SPAWNER) return new BlockState(block);
        return spawners.computeIfAbsent(block, CreatureSpawner::new);
    }

    public int getHighestBlockYAt(int x, int z) {
        TreeMap<Integer, BlockData> column = changed.get(key(x, z));
        int y = column == null || column.isEmpty() ? 64 : Math.max(64, column.lastKey());
        while (y > -64 && getBlockData(x, y, z).getMaterial().isAir()) y--;
        return y;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xffffffffL);
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return new Chunk(this, chunkX, chunkZ);
    }

    public void strikeLightning(Location location) {
        // Only records the spot; Bukkit's strikeLightning spawns and returns a lightning strike
        // entity, which can set fires and damage entities nearby.
        strikes.add(location.clone());
    }

    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : server.getEntities()) if (e.getWorld() == this && e.isValid()) list.add(e);
        return list;
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (Entity e : getEntities()) if (cls.isInstance(e)) list.add(cls.cast(e));
        return list;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        // The entity is always added; in Paper, spawning fires a spawn event that plugins can
        // cancel.
        Entity entity = type.isAlive() ? new LivingEntity(type, location) : new Entity(type, location);
        server.getEntities().add(entity);
        return entity;
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        FallingBlock entity = new FallingBlock(location, data);
        server.getEntities().add(entity);
        return entity;
    }

    /** A trunk of five logs and a crown of leaves within 2 blocks of its top; false unless the spot is air on dirt or grass. */
    public boolean generateTree(Location location, TreeType type) {
        Block base = location.getBlock();
        Material below = base.getRelative(0, -1, 0).getType();
        if (!base.getType().isAir() || (below != Material.DIRT && below != Material.GRASS_BLOCK)) return false;
        // Every type grows the same five-log trunk and 5x5x5 leaf box here, unlike the game, whose
        // trees differ in shape by type and fail without room to grow.
        for (int y = 0; y < 5; y++) base.getRelative(0, y, 0).setType(type.log);
        for (int x = -2; x <= 2; x++)
            for (int y = 2; y <= 6; y++)
                for (int z = -2; z <= 2; z++) {
                    Block leaf = base.getRelative(x, y, z);
                    if (leaf.getType().isAir()) leaf.setType(type.leaves);
                }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
