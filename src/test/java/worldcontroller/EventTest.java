/*
 * Checks the event listeners as they apply to dominus players: quiet quit and rejoin with hotbar
 * and game mode restored and hiding reapplied after a tick, joiners being hidden from dominuses
 * who hide from players, silent revoked advancements, and item drops and block breaks being held
 * back while a plugin item is in hand.
 */
package worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EventTest extends PluginTest
{
	@Test
	void dominusLeavesAndReturnsQuietly()
	{
		run("join alice op", "join bob", "alice /dominus add alice");
		Player gone = player("alice"), bob = player("bob");
		// Bob's messages are cleared so any quit message from alice would be the only entry.
		bob.getMessages().clear();
		run("quit alice");
		assertTrue(bob.getMessages().isEmpty());
		// The player object left behind by the quit has an empty inventory.
		assertTrue(Stream.of(gone.getInventory().getContents()).allMatch(Objects::isNull));
		run("join carol");
		Player carol = player("carol");
		carol.getMessages().clear();
		run("join alice");
		Player alice = player("alice");
		// On rejoin carol gets no join message, and alice is back in CREATIVE with the mob
		// switcher in slot 8.
		assertTrue(carol.getMessages().isEmpty());
		assertEquals(GameMode.CREATIVE, alice.getGameMode());
		assertTrue(Items.getMobSwitcher().isSimilar(alice.getInventory().getItem(8)));
		// Right after the join carol still sees alice; hiding takes effect only once a tick has
		// run.
		assertTrue(carol.canSee(alice));
		run("tick");
		assertFalse(carol.canSee(alice) || carol.getTabList().contains(alice.getUniqueId()));
	}

	@Test
	void joiningPlayerIsSpared()
	{
		// Carol turns players false before bob joins, so bob, the later joiner, is hidden only
		// from alice.
		run("join alice op", "join carol op", "alice /dominus add alice", "carol /dominus add carol",
			"carol /dominus config players false", "join bob", "tick");
		Player bob = player("bob");
		assertFalse(bob.canSee(player("alice")) || bob.getTabList().contains(player("alice").getUniqueId()));
		assertTrue(bob.canSee(player("carol")) && bob.getTabList().contains(player("carol").getUniqueId()));
	}

	@Test
	void dominusAdvancementIsSilentAndRevoked()
	{
		run("join alice op", "join bob", "alice /dominus add alice", "alice advance story/mine_stone", "bob advance story/mine_stone");
		// Only bob's advancement is announced; alice's earns no message and the check below finds
		// none of its criteria awarded.
		assertEquals(List.of("bob has made the advancement [story/mine_stone]"),
			messages(player("bob")).stream().filter(m -> m.contains("advancement")).toList());
		Advancement advancement = server.getAdvancement("story/mine_stone");
		assertTrue(player("alice").getAdvancementProgress(advancement).getAwardedCriteria().isEmpty());
		assertTrue(player("bob").getAdvancementProgress(advancement).isDone());
	}

	@Test
	void dominusKeepsItemsAndBlocksWhileHoldingPluginItems()
	{
		// A drop while holding the time tool keeps it in slot 0, and a break on the grass below
		// leaves the block in place.
		run("join alice op", "alice /dominus add alice", "alice drop", "alice look 0.5 64 0.5", "alice break");
		assertTrue(Items.getTimeItem().isSimilar(player("alice").getInventory().getItem(0)));
		assertEquals(Material.GRASS_BLOCK, server.getWorld("world").getBlockAt(0, 64, 0).getType());
		run("alice give COMPASS", "alice break");
		assertEquals(Material.GRASS_BLOCK, server.getWorld("world").getBlockAt(0, 64, 0).getType());
		// With DIRT given, the break goes through and the grass becomes air.
		run("alice give DIRT", "alice break");
		assertEquals(Material.AIR, server.getWorld("world").getBlockAt(0, 64, 0).getType());
	}
}
