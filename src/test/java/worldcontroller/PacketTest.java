/*
 * Checks the packet filtering around dominus players: sound and equipment packets about a dominus
 * are withheld from players but not from other dominuses or while disguised, the glow bit in
 * entity metadata goes only to dominus observers, particles close to a dominus are dropped, and a
 * tab entry can stay while the entity is hidden. Packets are read from what each test player has
 * been sent.
 */
package worldcontroller;

import static com.comphenix.protocol.PacketType.Play.Server.ENTITY_EQUIPMENT;
import static com.comphenix.protocol.PacketType.Play.Server.ENTITY_METADATA;
import static com.comphenix.protocol.PacketType.Play.Server.ENTITY_SOUND;
import static com.comphenix.protocol.PacketType.Play.Server.WORLD_PARTICLES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PacketTest extends PluginTest
{
	@Test
	void playersGetNoSoundOrEquipmentOfDominus()
	{
		// Both players make a sound and change equipment. Bob is sent nothing about alice, while
		// alice, the dominus, receives bob's sound and bob's equipment.
		run("join alice op", "join bob", "alice /dominus add alice", "alice sound", "alice equip", "bob sound", "bob equip");
		assertTrue(packets(player("bob"), ENTITY_SOUND).isEmpty());
		assertEquals(1, packets(player("alice"), ENTITY_SOUND).size());
		assertEquals(List.of(player("bob").getEntityId()),
			packets(player("alice"), ENTITY_EQUIPMENT).stream().map(p -> p.getIntegers().read(0)).toList());
		assertTrue(packets(player("bob"), ENTITY_EQUIPMENT).isEmpty());
	}

	@Test
	void dominusObserversAndDisguisesKeepPackets()
	{
		run("join alice op", "join carol op", "join bob", "alice /dominus add alice", "carol /dominus add carol", "alice sound",
			"alice equip", "alice disguise ZOMBIE", "alice equip");
		// Carol, herself a dominus, receives alice's sound and both of her equipment packets.
		assertEquals(1, packets(player("carol"), ENTITY_SOUND).size());
		assertEquals(2, packets(player("carol"), ENTITY_EQUIPMENT).size());
		// Bob receives only the equipment packet sent after alice disguised.
		assertEquals(1, packets(player("bob"), ENTITY_EQUIPMENT).size());
	}

	@Test
	void glowBitIsStrippedForNonDominusObserversOnly()
	{
		run("join alice op", "join bob", "join carol", "alice /dominus add alice");
		Player bob = player("bob");
		bob.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, -1, 0));
		run("alice /dominus config general true", "tick");
		// In the entity flag byte 0x20 is invisible and 0x40 glowing, so alice sees bob as
		// invisible and glowing (0x60), while carol gets the same byte without the glow bit
		// (0x20).
		assertEquals(0x60, lastFlags(player("alice"), bob));
		assertEquals(0x20, lastFlags(player("carol"), bob));
	}

	@Test
	void particlesHiddenOnlyWithinBoxInSameWorld()
	{
		// Alice stands at y 64. The particle at 66.4 is within her box and dropped, the one at
		// 66.6 is above it, and after she moves to the nether the particle at 65 in the overworld
		// is delivered.
		run("join alice op", "join bob", "alice /dominus add alice", "alice tp 0.5 64 0.5", "particle 0.5 66.4 0.5",
			"particle 0.5 66.6 0.5", "alice tp 0.5 64 0.5 world_nether", "particle 0.5 65 0.5");
		// The second double of a particle packet is its y coordinate.
		assertEquals(List.of(66.6, 65.0),
			packets(player("bob"), WORLD_PARTICLES).stream().map(p -> p.getDoubles().read(1)).toList());
	}

	@Test
	void tabOnlyAddKeepsEntryOfHiddenDominus()
	{
		// With hide_tab false and invisible still on, bob cannot see alice but keeps her tab
		// entry.
		run("join alice op", "join bob", "alice /dominus add alice", "alice /dominus config players personalize",
			"alice /dominus config players hide_tab false");
		Player alice = player("alice"), bob = player("bob");
		assertFalse(bob.canSee(alice));
		assertTrue(bob.getTabList().contains(alice.getUniqueId()));
		run("alice /dominus config players hide_tab true");
		assertFalse(bob.getTabList().contains(alice.getUniqueId()));
	}

	private static List<PacketContainer> packets(Player player, PacketType type)
	{
		return player.getPackets().stream().filter(p -> p.getType() == type).toList();
	}

	private static int lastFlags(Player observer, Player about)
	{
		List<PacketContainer> metadata = packets(observer, ENTITY_METADATA).stream()
			.filter(p -> p.getIntegers().read(0) == about.getEntityId()).toList();
		// The first data value of that packet is read as the flag byte.
		return (Byte) metadata.get(metadata.size() - 1).getDataValueCollectionModifier().read(0).get(0).getValue();
	}
}
