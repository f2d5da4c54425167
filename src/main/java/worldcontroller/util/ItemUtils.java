/*
 * Helpers that write legacy section-sign formatted strings onto item meta as Adventure components,
 * and that compare stacks without failing on null.
 */
package worldcontroller.util;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtils
{
	/**
	 * One shared serializer is used for every conversion.
	 */
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

	private ItemUtils()
	{
	}

	public static void setDisplayName(ItemMeta meta, String text)
	{
		meta.displayName(legacy(text));
	}

	public static void setLore(ItemMeta meta, List<String> lore)
	{
		meta.lore(lore.stream()
			.map(ItemUtils::legacy)
			.toList());
	}

	private static Component legacy(String text)
	{
		return LEGACY.deserialize(text);
	}

	public static boolean isSimilar(ItemStack a, ItemStack b)
	{
		// A null on either side gives false; otherwise Bukkit's similarity check runs, which
		// ignores stack amount.
		return a != null && b != null && a.isSimilar(b);
	}
}
