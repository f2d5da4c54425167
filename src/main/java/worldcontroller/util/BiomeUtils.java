/*
 * Maps a biome to the tree shape grown there, using a chain of equality checks that returns on the
 * first match. Biomes not listed give null, so callers must check for null before using the
 * result.
 */
package worldcontroller.util;

import org.bukkit.TreeType;
import org.bukkit.block.Biome;

public final class BiomeUtils
{
	private BiomeUtils()
	{
	}

	// Returns null for biomes without a matching tree type.
	public static TreeType getTreeType(Biome biome)
	{
		// Enum constants are singletons, so == is an exact match; a null biome matches no branch
		// and falls through to null.
		if (biome == Biome.PLAINS || biome == Biome.SUNFLOWER_PLAINS || biome == Biome.MEADOW)
		{
			return TreeType.TREE;
		}
		else if (biome == Biome.FOREST || biome == Biome.FLOWER_FOREST || biome == Biome.WINDSWEPT_FOREST)
		{
			return TreeType.BIG_TREE;
		}
		else if (biome == Biome.TAIGA || biome == Biome.SNOWY_TAIGA || biome == Biome.GROVE)
		{
			return TreeType.REDWOOD;
		}
		else if (biome == Biome.SWAMP || biome == Biome.MANGROVE_SWAMP)
		{
			return TreeType.SWAMP;
		}
		else if (biome == Biome.MUSHROOM_FIELDS)
		{
			return TreeType.RED_MUSHROOM;
		}
		else if (biome == Biome.JUNGLE || biome == Biome.SPARSE_JUNGLE || biome == Biome.BAMBOO_JUNGLE)
		{
			return TreeType.JUNGLE;
		}
		else if (biome == Biome.DARK_FOREST)
		{
			return TreeType.DARK_OAK;
		}
		else if (biome == Biome.BIRCH_FOREST || biome == Biome.OLD_GROWTH_BIRCH_FOREST)
		{
			return TreeType.BIRCH;
		}
		else if (biome == Biome.SAVANNA || biome == Biome.SAVANNA_PLATEAU || biome == Biome.WINDSWEPT_SAVANNA)
		{
			return TreeType.ACACIA;
		}
		else if (biome == Biome.CHERRY_GROVE)
		{
			return TreeType.CHERRY;
		}
		else if (biome == Biome.DESERT || biome == Biome.BADLANDS || biome == Biome.ERODED_BADLANDS || biome == Biome.WOODED_BADLANDS)
		{
			return TreeType.ACACIA;
		}

		return null;
	}
}
