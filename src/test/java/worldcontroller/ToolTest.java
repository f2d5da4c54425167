/*
 * Exercises each dominus tool through console clicks, ticks and direct events, checking blocks,
 * entities, world time, weather and messages. dominus() makes alice an op and dominus, holding her
 * twelve-tool hotbar from the add; "swap" moves a tool from the storage slots into the hotbar
 * before use. Coordinates are relative to the flat ground at y 64, where alice stands at 0.5 65
 * 0.5, so most targets are the grass at y 64 and the air block above it.
 */
package worldcontroller;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.event.block.Action;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ToolTest extends PluginTest
{
	/**
	 * Each call joins alice and adds her, so a test calls it once at most.
	 */
	private Player dominus()
	{
		run("join alice op", "alice /dominus add alice");
		return player("alice");
	}

	private World world()
	{
		return server.getWorld("world");
	}

	private Material at(int x, int y, int z)
	{
		return world().getBlockAt(x, y, z).getType();
	}

	private int age(int x, int y, int z)
	{
		return ((Ageable) world().getBlockAt(x, y, z).getBlockData()).getAge();
	}

	private Entity spawn(String type, double x, double y, double z)
	{
		return world().spawnEntity(new Location(world(), x, y, z), EntityType.valueOf(type));
	}

	private static String pos(Entity e)
	{
		return e.getWorld().getName() + " " + e.getLocation().toVector();
	}

	private String pos(double x, double y, double z)
	{
		return "world " + new Vector(x, y, z);
	}

	private boolean spared(Entity e, DamageCause cause)
	{
		// The cancelled flag, after every listener has run, shows whether the plugin spared the
		// entity from that damage.
		EntityDamageEvent event = new EntityDamageEvent(e, cause);
		server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	/** Blocks of a type in the area a small or big tsunami from 0 65 0 toward +Z can reach. */
	private int count(Material type)
	{
		// The box is x -12..12, y 60..80 and z -2..66, which is 25 × 21 × 69 = 36225 blocks
		// scanned per call.
		int n = 0;
		for (int x = -12; x <= 12; x++)
		{
			for (int y = 60; y <= 80; y++)
			{
				for (int z = -2; z <= 66; z++)
				{
					n += at(x, y, z) == type ? 1 : 0;
				}
			}
		}
		return n;
	}

	@Test
	void timeToolMovesTimeForwardBackwardAndStops()
	{
		Player alice = dominus();
		run("alice slot 0", "alice right", "tick 2");
		// After two ticks time stands at 400, so the tool moves time 200 per tick.
		assertEquals(400, world().getTime());
		// The first left click stops time at 400, and the next one turns it backward, 400 to 200
		// in one tick.
		run("alice left", "tick");
		assertEquals(400, world().getTime());
		run("alice left", "tick");
		assertEquals(200, world().getTime());
		assertTrue(messages(alice).containsAll(List.of("Time is moving forward.", "Time stopped moving.", "Time is moving backwards.")));
	}

	@Test
	void timeToolDoesNothingOutsideANormalWorld()
	{
		Player alice = dominus();
		run("alice tp 0.5 65 0.5 world_nether", "alice slot 0", "alice right", "tick 3");
		// In the nether neither world's time changes and no start message is sent.
		assertEquals(0, server.getWorld("world_nether").getTime());
		assertEquals(0, world().getTime());
		assertFalse(messages(alice).contains("Time is moving forward."));
	}

	@Test
	void toolsIgnoreTheOffHandEventOfAClick()
	{
		Player alice = dominus();
		run("alice slot 0", "alice right");
		// This off-hand event copies the second event a real right click fires. One step to 200
		// after a tick shows it neither toggled the tool again nor added movement.
		server.getPluginManager().callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, null, null, EquipmentSlot.OFF_HAND));
		run("tick");
		assertEquals(200, world().getTime());
	}

	@Test
	void blockGravityDropsUnsupportedBlocksLowestFirst()
	{
		dominus();
		// Stone at 67 and gravel at 68 float over air, since the ground is at 64.
		run("setblock 3 67 3 STONE", "setblock 3 68 3 GRAVEL", "alice slot 1", "alice look 0.5 64.9 3.5", "alice left");
		assertEquals(AIR, at(3, 67, 3));
		assertEquals(AIR, at(3, 68, 3));
		List<FallingBlock> falling = List.copyOf(world().getEntitiesByClass(FallingBlock.class));
		// The falling blocks come out stone then gravel, the lower block first, and the first is
		// spawned at the block centre 3.5 67 3.5.
		assertEquals(List.of(STONE, GRAVEL), falling.stream().map(f -> f.getBlockData().getMaterial()).toList());
		assertEquals(pos(3.5, 67, 3.5), pos(falling.get(0)));
	}

	@Test
	void blockGravityLeavesBedrockAndSupportedBlocks()
	{
		dominus();
		// Bedrock floats but must stay, and stone at 65 rests on the ground, so nothing falls.
		run("setblock -3 67 3 BEDROCK", "setblock 3 65 3 STONE", "alice slot 1", "alice look 0.5 64.9 3.5", "alice right");
		assertEquals(BEDROCK, at(-3, 67, 3));
		assertEquals(STONE, at(3, 65, 3));
		assertEquals(GRASS_BLOCK, at(0, 64, 3));
		assertTrue(world().getEntitiesByClass(FallingBlock.class).isEmpty());
	}

	@Test
	void growerGrowsTheBiomesTreeOnGrass()
	{
		dominus();
		// The default biome grows an oak: logs from 65 up to at least 69 and leaves out to 2 71 5.
		run("alice slot 2", "alice look 0.5 64.9 3.5", "alice right");
		assertEquals(OAK_LOG, at(0, 65, 3));
		assertEquals(OAK_LOG, at(0, 69, 3));
		assertEquals(OAK_LEAVES, at(2, 71, 5));
	}

	@Test
	void growerSaysTheBiomeHasNoTree()
	{
		Player alice = dominus();
		// In an ocean biome the grower leaves the air and only sends a message.
		run("biome OCEAN", "alice slot 2", "alice look 0.5 64.9 3.5", "alice right");
		assertEquals(AIR, at(0, 65, 3));
		assertTrue(messages(alice).contains("No tree grows in this biome."));
	}

	@Test
	void growerGrowsSaplingAndRipensCrop()
	{
		dominus();
		// The first click grows the sapling into an oak; the second ripens the wheat from age 0 to
		// 7.
		run("setblock 0 65 3 OAK_SAPLING", "setblock 1 65 2 WHEAT 0", "alice slot 2",
			"alice look 0.5 65.5 3.5", "alice right", "alice look 1.5 65.5 2.5", "alice right");
		assertEquals(OAK_LOG, at(0, 65, 3));
		assertEquals(OAK_LOG, at(0, 69, 3));
		assertEquals(7, age(1, 65, 2));
	}

	@Test
	void growerKeepsSaplingThatCannotGrow()
	{
		dominus();
		// The oak sapling stands on stone, and neither sapling turns into a tree.
		run("setblock 0 64 3 STONE", "setblock 0 65 3 OAK_SAPLING", "setblock 1 65 2 PALE_OAK_SAPLING", "alice slot 2",
			"alice look 0.5 65.5 3.5", "alice right", "alice look 1.5 65.5 2.5", "alice right");
		assertEquals(OAK_SAPLING, at(0, 65, 3));
		assertEquals(PALE_OAK_SAPLING, at(1, 65, 2));
	}

	@Test
	void growerFellsTreeReplantsAndResetsCrop()
	{
		dominus();
		world().generateTree(new Location(world(), 0, 65, 3), TreeType.TREE);
		// A left click on the trunk base fells every log and the leaves.
		run("setblock 1 65 2 WHEAT 7", "alice slot 2", "alice look 0.5 65.5 3.5", "alice left");
		for (int y = 65; y < 72; y++)
		{
			assertEquals(AIR, at(0, y, 3));
		}
		assertEquals(AIR, at(2, 71, 5));
		// The sapling is replanted only after a tick.
		run("tick");
		assertEquals(OAK_SAPLING, at(0, 65, 3));
		// A left click on ripe wheat sets its age back to 0.
		run("alice look 1.5 65.5 2.5", "alice left");
		assertEquals(0, age(1, 65, 2));
	}

	@Test
	void fellingKeepsNeighboursLeavesAndReplantsOnlyOnGround()
	{
		dominus();
		world().generateTree(new Location(world(), 0, 65, 3), TreeType.TREE);
		world().generateTree(new Location(world(), 4, 65, 3), TreeType.TREE);
		run("alice slot 2", "alice look 0.5 65.5 3.5", "alice left");
		// The leaf at x 1 belongs to the felled tree and goes, while the one at x 3 and the logs
		// of the tree at x 4 stay.
		assertEquals(AIR, at(1, 67, 3));
		assertEquals(OAK_LEAVES, at(3, 67, 3));
		assertEquals(OAK_LOG, at(4, 65, 3));
		assertEquals(OAK_LOG, at(4, 69, 3));
		// A lone log at 67 has air below, so felling it leaves air even after the tick: no sapling
		// is planted off the ground.
		run("setblock 0 67 3 OAK_LOG", "alice look 0.5 67.5 3.5", "alice left", "tick");
		assertEquals(AIR, at(0, 67, 3));
	}

	@Test
	void fireSpreaderSetsFireOnAreaBiggerWhenSneaking()
	{
		dominus();
		// The right click sets fire on a 5 × 5 square centred on the target, x -2..2 and z 1..5 at
		// y 65; x 3 stays air.
		run("alice slot 3", "alice look 0.5 64.9 3.5", "alice right");
		assertEquals(FIRE, at(-2, 65, 1));
		assertEquals(FIRE, at(2, 65, 5));
		assertEquals(AIR, at(3, 65, 3));
		// Sneaking and left-clicking widens the square to 11 × 11, x 15..25 and z -2..8; x 26
		// stays air.
		run("alice tp 20.5 65 0.5", "alice sneak on", "alice look 20.5 64.9 3.5", "alice left");
		assertEquals(FIRE, at(15, 65, -2));
		assertEquals(FIRE, at(25, 65, 8));
		assertEquals(AIR, at(26, 65, 3));
	}

	@Test
	void fireSpreaderOnAPlantBurnsAroundIt()
	{
		dominus();
		// Aimed at wheat, the fire goes beside the plant, not on it or above it.
		run("setblock 0 65 3 WHEAT", "alice slot 3", "alice look 0.5 65.5 3.5", "alice right");
		assertEquals(WHEAT, at(0, 65, 3));
		assertEquals(FIRE, at(1, 65, 3));
		assertEquals(AIR, at(1, 66, 3));
	}

	@Test
	void lightningRodTogglesStormAndStrikesOnlyDuringIt()
	{
		Player alice = dominus();
		// A right click outside a storm strikes nothing.
		run("alice slot 4", "alice look 0.5 64.9 3.5", "alice right");
		assertTrue(world().getStrikes().isEmpty());
		run("alice left");
		assertTrue(world().hasStorm());
		run("alice right");
		// During the storm a right click strikes once, at the block above the grass that was
		// targeted.
		assertEquals(1, world().getStrikes().size());
		assertEquals(new Vector(0, 65, 3).toString(), world().getStrikes().get(0).toVector().toString());
		run("alice left");
		assertFalse(world().hasStorm());
		assertEquals(List.of("Rain on", "Rain off"), alice.getActionBars().stream().map(Server::plain).toList());
	}

	@Test
	void drainerRemovesFluidsAndPlantsAndUnwaterlogs()
	{
		dominus();
		// Water at x 7 is outside the normal radius; the kelp at y 62 lies below the player's
		// level and is still removed.
		run("setblock 2 65 0 WATER", "setblock -2 65 0 LAVA", "setblock 0 65 2 SEAGRASS", "setblock 0 65 -2 TALL_SEAGRASS",
			"setblock 0 62 0 KELP_PLANT", "setblock 1 66 1 OAK_SLAB waterlogged", "setblock 7 65 0 WATER", "alice slot 5", "alice right");
		assertEquals(AIR, at(2, 65, 0));
		assertEquals(AIR, at(-2, 65, 0));
		assertEquals(AIR, at(0, 65, 2));
		assertEquals(AIR, at(0, 65, -2));
		assertEquals(AIR, at(0, 62, 0));
		assertFalse(((Waterlogged) world().getBlockAt(1, 66, 1).getBlockData()).isWaterlogged());
		assertEquals(WATER, at(7, 65, 0));
		// Sneaking with a left click reaches the water at x 7.
		run("alice sneak on", "alice left");
		assertEquals(AIR, at(7, 65, 0));
	}

	@Test
	void waterTsunamiMovesForwardPushingSurvivalEntities()
	{
		Player alice = dominus();
		run("join bob", "bob tp 0.5 65 6.5");
		Entity zombie = spawn("ZOMBIE", 0.5, 65, 8.5);
		run("alice slot 6", "alice right");
		// The wave starts as a 5 × 4 wall, x -2..2 and y 65..68, at z 0.
		assertEquals(WATER, at(-2, 65, 0));
		assertEquals(WATER, at(2, 68, 0));
		assertEquals(AIR, at(3, 65, 0));
		run("tick 30");
		assertEquals(AIR, at(0, 65, 0));
		// After 30 ticks the water has left z 0 and reached z 30, one block per tick.
		assertEquals(WATER, at(0, 65, 30));
		assertTrue(zombie.getVelocity().getZ() >= 0.6);
		assertTrue(player("bob").getVelocity().getZ() >= 0.6);
		// Bob and the zombie are pushed forward at 0.6 or more along z, while alice, in creative,
		// is not moved.
		assertEquals(0, alice.getVelocity().lengthSquared());
		run("tick 30");
		// Thirty more ticks later no water is left in the counted box.
		assertEquals(0, count(WATER));
	}

	@Test
	void tsunamisShareAFiveSecondCooldown()
	{
		dominus();
		// The water wave starts, and the lava click right after it is refused by the shared
		// cooldown.
		run("alice slot 6", "alice right", "alice slot 7", "alice right");
		assertEquals(WATER, at(0, 65, 0));
		// At 99 ticks the cooldown still holds, so no lava appears.
		run("tick 99", "alice right");
		assertEquals(0, count(LAVA));
		// One more tick makes 100 ticks, 5 seconds at 20 ticks per second, and the sneaking click
		// is accepted and starts the big lava wave.
		run("tick", "alice sneak on", "alice right");
		// The big wave is wider and taller, reaching x -9..9 and up to y 76.
		assertEquals(LAVA, at(-9, 76, 0));
		assertEquals(LAVA, at(9, 65, 0));
		run("tick 181");
		// 181 ticks later the lava has reached z 60.
		assertEquals(LAVA, at(0, 65, 60));
	}

	@Test
	void snowToolSnowsAreaThenSnowfallOverWideSquare()
	{
		dominus();
		// Slot 35 holds the snow tool, and the swap puts it into hotbar slot 8.
		run("setblock 1 65 3 WHEAT", "alice swap 35 8", "alice slot 8", "alice look 0.5 64.9 3.5", "alice left");
		// The target block stays air right after the click; the snow appears only after a tick.
		assertEquals(AIR, at(0, 65, 3));
		run("tick");
		// The snow covers x -5..4 and z -2..7 at y 65, leaves x 5 bare, and puts none on top of
		// the wheat.
		assertEquals(SNOW, at(-5, 65, -2));
		assertEquals(SNOW, at(4, 65, 7));
		assertEquals(AIR, at(5, 65, 3));
		assertEquals(AIR, at(1, 66, 3));
		// The right click switches the tool to snowfall, and the next left click releases falling
		// snow blocks.
		run("alice right", "alice look 0.5 64.9 -2.5", "alice left", "tick");
		assertEquals(AIR, at(0, 65, -5));
		// Exactly 200 snow-block falling blocks move down at 2.5 per tick.
		assertEquals(200, world().getEntitiesByClass(FallingBlock.class).stream()
			.filter(f -> f.getBlockData().getMaterial() == SNOW_BLOCK && f.getVelocity().getY() == -2.5).count());
		run("tick 54");
		// Fifty-four ticks later snow lies over the 100 × 100 square x -50..49 and z -50..49, and
		// x 50 stays bare.
		assertEquals(SNOW, at(-50, 65, -50));
		assertEquals(SNOW, at(49, 65, 49));
		assertEquals(AIR, at(50, 65, 0));
	}

	@Test
	void entityHolderCarriesReleasesAndLaunchesAMob()
	{
		dominus();
		Entity zombie = spawn("ZOMBIE", 5.5, 65, 5.5);
		int id = zombie.getEntityId();
		// A hit with the tool in hand leaves the zombie unmoved.
		run("alice hit " + id);
		assertEquals(0, zombie.getVelocity().lengthSquared());
		// Slot 34 holds the entity holder. After one tick the held zombie sits 3 blocks ahead of
		// alice: from z 0.5 to 3.5.
		run("alice swap 34 8", "alice slot 8", "alice use " + id, "tick");
		assertEquals(pos(0.5, 65, 3.5), pos(zombie));
		run("alice tp 0.5 65 10.5", "tick");
		// It follows alice when she moves: from z 10.5 to 13.5.
		assertEquals(pos(0.5, 65, 13.5), pos(zombie));
		// A second use releases the zombie where it was held, so it stays at 13.5 when alice moves
		// on.
		run("alice use " + id, "alice tp 0.5 65 20.5", "tick");
		assertEquals(pos(0.5, 65, 13.5), pos(zombie));
		// On release the fall distance is set to -10.
		assertEquals(-10, zombie.getFallDistance());
		run("alice hit " + id);
		// A hit with the holder launches the zombie at (0, 0.6, -3).
		assertEquals(new Vector(0, 0.6, -3).toString(), zombie.getVelocity().toString());
	}

	@Test
	void heldMobPickedInAirIsSparedFallAndSuffocationOnly()
	{
		dominus();
		Entity zombie = spawn("ZOMBIE", 0.5, 65, 3.5);
		// The zombie is picked by aiming at it in the air; after alice moves and looks up it is
		// held 3 blocks along z from her, at 10.5 65 3.5.
		run("alice swap 34 8", "alice slot 8", "alice look 0.5 65.5 3.5", "alice right", "alice tp 10.5 65 0.5",
			"alice look 10.5 66.62 9", "tick");
		assertEquals(pos(10.5, 65, 3.5), pos(zombie));
		// While held it is spared fall and suffocation damage but not fire.
		assertTrue(spared(zombie, DamageCause.FALL));
		assertTrue(spared(zombie, DamageCause.SUFFOCATION));
		assertFalse(spared(zombie, DamageCause.FIRE));
		run("alice right");
		// After the release click, fall damage applies again.
		assertFalse(spared(zombie, DamageCause.FALL));
	}

	@Test
	void changingWorldDropsTheHeldMob()
	{
		dominus();
		Entity zombie = spawn("ZOMBIE", 5.5, 65, 5.5);
		run("alice swap 34 8", "alice slot 8", "alice use " + zombie.getEntityId(), "tick",
			"alice tp 10.5 65 0.5 world_nether", "tick");
		// After the world change the zombie stays at the last held spot in the overworld.
		assertEquals(pos(0.5, 65, 3.5), pos(zombie));
	}

	@Test
	void entityHolderNeverPicksUpAPlayer()
	{
		dominus();
		run("join bob", "alice swap 34 8", "alice slot 8");
		run("alice use " + player("bob").getEntityId(), "tick");
		// Bob stays where he joined, 0.5 65 0.5, after the use.
		assertEquals(pos(0.5, 65, 0.5), pos(player("bob")));
	}

	@Test
	void gamemodeToolSwapsCreativeAndSpectator()
	{
		Player alice = dominus();
		// Slot 27 holds the gamemode tool, moved into slot 0.
		run("alice swap 27 0", "alice slot 0", "alice left");
		assertEquals(GameMode.SPECTATOR, alice.getGameMode());
		run("alice right");
		// A right click leaves spectator as it is; only left clicks toggle back.
		assertEquals(GameMode.SPECTATOR, alice.getGameMode());
		run("alice left");
		assertEquals(GameMode.CREATIVE, alice.getGameMode());
		// Using the tool on a mob also switches to spectator.
		run("alice use " + spawn("PIG", 0.5, 65, 3.5).getEntityId());
		assertEquals(GameMode.SPECTATOR, alice.getGameMode());
	}

	@Test
	void mobModeSwitchesHotbarAndBack()
	{
		Player alice = dominus();
		// A right click on the mob switcher changes nothing.
		run("alice slot 8", "alice right");
		assertTrue(Items.getMobSwitcher().isSimilar(alice.getInventory().getItem(8)));
		// A left click replaces the hotbar with only the world switcher in slot 8, leaving slot 0
		// empty.
		run("alice left");
		assertTrue(Items.getWorldSwitcher().isSimilar(alice.getInventory().getItem(8)));
		assertNull(alice.getInventory().getItem(0));
		// A second left click brings back the full tool layout, including the holder in slot 34.
		run("alice left");
		assertTrue(Items.getMobSwitcher().isSimilar(alice.getInventory().getItem(8)));
		assertTrue(Items.getTimeItem().isSimilar(alice.getInventory().getItem(0)));
		assertTrue(Items.getEntityHolder().isSimilar(alice.getInventory().getItem(34)));
	}

	@Test
	void spawnerSpawnsItsMobOnAFreeBlockNearby()
	{
		dominus();
		run("setblock 0 65 3 SPAWNER ZOMBIE", "alice look 0.5 65.5 3.5");
		// Each of the 20 right clicks on the spawner spawns one zombie.
		for (int i = 0; i < 20; i++)
		{
			run("alice right");
		}
		run("tick");
		List<Entity> zombies = world().getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).toList();
		assertEquals(20, zombies.size());
		for (Entity zombie : zombies)
		{
			Location l = zombie.getLocation();
			// Every zombie is centred on its block, within 4 blocks horizontally and 1 vertically
			// of the spawner, standing in a non-solid block on top of a solid one.
			assertEquals(0.5, l.getX() - l.getBlockX());
			assertEquals(0.5, l.getZ() - l.getBlockZ());
			assertTrue(Math.abs(l.getBlockX()) <= 4 && Math.abs(l.getBlockY() - 65) <= 1 && Math.abs(l.getBlockZ() - 3) <= 4);
			assertFalse(l.getBlock().getType().isSolid());
			assertTrue(l.add(0, -1, 0).getBlock().getType().isSolid());
		}
		// World time stays 0, so no spawner click moved time as well.
		assertEquals(0, world().getTime());
	}

	@Test
	void spawnerIgnoresNoTypeSpawnEggAndNonDominus()
	{
		dominus();
		// A spawner with no mob type spawns nothing.
		run("setblock 0 65 3 SPAWNER", "alice look 0.5 65.5 3.5", "alice right", "tick");
		assertEquals(0, world().getTime());
		// A spawn egg in hand also spawns nothing.
		run("setblock 0 65 3 SPAWNER ZOMBIE", "alice give PIG_SPAWN_EGG", "alice right");
		run("join bob", "bob look 0.5 65.5 3.5", "bob right");
		// Bob, not a dominus, gets nothing either: the world holds only the two players.
		assertEquals(List.of(player("alice"), player("bob")), world().getEntities());
	}
}
