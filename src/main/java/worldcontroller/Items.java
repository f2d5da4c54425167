/*
 * Builds the plugin's tool items as item stacks, one factory method per tool, all following the
 * same steps: create a stack of a vanilla material, fetch its meta, set a localized name and lore,
 * then write the meta back. Text is looked up in Lang by key at call time and passed through
 * ItemUtils, which turns legacy section-sign color codes into Adventure components. No state is
 * kept and every call returns a new stack, so callers may change or hand out the result freely.
 */
package worldcontroller;

import static worldcontroller.util.ItemUtils.setDisplayName;
import static worldcontroller.util.ItemUtils.setLore;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import worldcontroller.util.Lang;

public class Items
{
	/**
	 * Private constructor keeps the class a holder of static factories only.
	 */
	private Items()
	{
	}

	public static ItemStack getTimeItem()
	{
		// The one-argument constructor gives a stack of amount one; getItemMeta returns a copy, so
		// the name and lore reach the stack only through the setItemMeta call before the return.
		var item = new ItemStack(Material.CLOCK);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.time.name"));
		// Lore lines show in list order, so lore1 sits above lore3 in the tooltip.
		setLore(meta, Arrays.asList(
			Lang.get("item.time.lore1"),
			Lang.get("item.time.lore2"),
			Lang.get("item.time.lore3")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getGamemodeItem()
	{
		var item = new ItemStack(Material.NETHER_STAR);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.gamemode.name"));
		// A one-line lore uses an immutable single-element list, which is fine because setLore
		// only reads it.
		setLore(meta, Collections.singletonList(Lang.get("item.gamemode.lore")));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getEntityHolder()
	{
		var item = new ItemStack(Material.STICK);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.entity_holder.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.entity_holder.lore1"),
			Lang.get("item.entity_holder.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getGrower()
	{
		var item = new ItemStack(Material.BONE_MEAL);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.grower.name"));
		// Five lore lines, the longest description in the set; adding a line needs both a new Lang
		// key and a new entry here.
		setLore(meta, Arrays.asList(
			Lang.get("item.grower.lore1"),
			Lang.get("item.grower.lore2"),
			Lang.get("item.grower.lore3"),
			Lang.get("item.grower.lore4"),
			Lang.get("item.grower.lore5")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getLightningRod()
	{
		var item = new ItemStack(Material.BLAZE_ROD);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.lightning_rod.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.lightning_rod.lore1"),
			Lang.get("item.lightning_rod.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getBlockGravity()
	{
		var item = new ItemStack(Material.GRAVEL);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.block_gravity.name"));
		setLore(meta, Collections.singletonList(Lang.get("item.block_gravity.lore")));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getDrainer()
	{
		var item = new ItemStack(Material.BUCKET);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.drainer.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.drainer.lore1"),
			Lang.get("item.drainer.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getFireSpreader()
	{
		var item = new ItemStack(Material.BLAZE_POWDER);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.fire_spreader.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.fire_spreader.lore1"),
			Lang.get("item.fire_spreader.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getTsunamiWater()
	{
		var item = new ItemStack(Material.WATER_BUCKET);
		var meta = item.getItemMeta();
		// The Lang key prefix is water_tsunami, word order reversed from the method name, so
		// translation entries must follow the key rather than the method.
		setDisplayName(meta, Lang.get("item.water_tsunami.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.water_tsunami.lore1"),
			Lang.get("item.water_tsunami.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getTsunamiLava()
	{
		var item = new ItemStack(Material.LAVA_BUCKET);
		var meta = item.getItemMeta();
		// Same reversed order here: the key prefix is lava_tsunami.
		setDisplayName(meta, Lang.get("item.lava_tsunami.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.lava_tsunami.lore1"),
			Lang.get("item.lava_tsunami.lore2")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getSnow()
	{
		var item = new ItemStack(Material.SNOWBALL);
		var meta = item.getItemMeta();
		setDisplayName(meta, Lang.get("item.snow.name"));
		setLore(meta, Arrays.asList(
			Lang.get("item.snow.lore1"),
			Lang.get("item.snow.lore2"),
			Lang.get("item.snow.lore3")
		));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getMobSwitcher()
	{
		var item = new ItemStack(Material.GOLD_INGOT);
		var meta = item.getItemMeta();
		// The key prefix is mob_mode, not a name derived from the method.
		setDisplayName(meta, Lang.get("item.mob_mode.name"));
		setLore(meta, Collections.singletonList(Lang.get("item.mob_mode.lore")));
		item.setItemMeta(meta);
		return item;
	}

	public static ItemStack getWorldSwitcher()
	{
		var item = new ItemStack(Material.IRON_INGOT);
		var meta = item.getItemMeta();
		// The key prefix is world_mode; the iron ingot keeps this item visually distinct from the
		// gold-ingot mob switcher.
		setDisplayName(meta, Lang.get("item.world_mode.name"));
		setLore(meta, Collections.singletonList(Lang.get("item.world_mode.lore")));
		item.setItemMeta(meta);
		return item;
	}
}
