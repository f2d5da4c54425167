/*
 * Drives the /dominus subcommands through console lines and checks what each one leaves behind:
 * inventory, game mode, who sees whom in world and tab list, chat text and the saved dominus.txt
 * and pending_inventories.yml files. Each test starts on a fresh server root from PluginTest, so
 * files read here hold only what that test wrote. The private helpers read data files, capture
 * console replies by swapping System.out, and collect click commands from chat components.
 */
package worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import me.libraryaddict.disguise.DisguiseAPI;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest
{
	@Test
	void addMakesDominus() throws Exception
	{
		// The diamond is given before the add, so it has to end up in the stored inventory file
		// rather than in the dominus hotbar.
		run("join alice op", "join bob", "alice give DIAMOND", "alice /dominus add alice");
		Player alice = player("alice"), bob = player("bob");
		// The tools list and the slots array are index-aligned: tool i must sit in slots[i].
		// Twelve tools against the count of twelve non-null stacks below shows that the diamond
		// has left the live inventory.
		List<ItemStack> tools = List.of(Items.getTimeItem(), Items.getBlockGravity(), Items.getGrower(), Items.getFireSpreader(),
			Items.getLightningRod(), Items.getDrainer(), Items.getTsunamiWater(), Items.getTsunamiLava(), Items.getMobSwitcher(),
			Items.getGamemodeItem(), Items.getEntityHolder(), Items.getSnow());
		int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 27, 34, 35};
		for (int i = 0; i < slots.length; i++)
		{
			assertTrue(tools.get(i).isSimilar(alice.getInventory().getItem(slots[i])), "slot " + slots[i]);
		}
		assertEquals(12, Stream.of(alice.getInventory().getContents()).filter(Objects::nonNull).count());
		assertEquals(GameMode.CREATIVE, alice.getGameMode());
		assertTrue(read("pending_inventories.yml").contains("DIAMOND"));
		// Adding hides alice from the non-dominus bob both in the world and in the tab list, and
		// bob's last chat line is a leave message.
		assertFalse(bob.canSee(alice));
		assertFalse(bob.getTabList().contains(alice.getUniqueId()));
		assertEquals("alice left the game", messages(bob).get(messages(bob).size() - 1));
		// The saved game mode is SURVIVAL, the mode before the add, even though alice is CREATIVE
		// now.
		assertTrue(read("dominus.txt").contains(alice.getUniqueId() + ":SURVIVAL:cfg=F00T11111F00000"));
	}

	@Test
	void removeRestoresPlayer() throws Exception
	{
		run("join alice op", "join bob", "alice give DIAMOND");
		Player alice = player("alice"), bob = player("bob");
		// ADVENTURE is set before the add so the restore can be told apart from a default game
		// mode.
		alice.setGameMode(GameMode.ADVENTURE);
		// A left click on slot 8 switches alice to the mob hotbar. The disguise and infinite
		// invisibility then put her in the state a removal must undo.
		run("alice /dominus add alice", "alice slot 8", "alice left", "alice disguise ZOMBIE");
		alice.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, -1, 0));
		// Carol becomes a dominus so the check below can show that alice, once removed, no longer
		// sees dominuses.
		run("join carol op", "carol /dominus add carol", "alice /dominus remove alice");
		assertTrue(bob.canSee(alice) && bob.getTabList().contains(alice.getUniqueId()));
		assertFalse(alice.canSee(player("carol")) || alice.getTabList().contains(player("carol").getUniqueId()));
		assertEquals(GameMode.ADVENTURE, alice.getGameMode());
		assertEquals("DIAMOND", alice.getInventory().getItem(0).getType().name());
		assertEquals(1, Stream.of(alice.getInventory().getContents()).filter(Objects::nonNull).count());
		assertNull(DisguiseAPI.getDisguise(alice));
		assertFalse(alice.hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertEquals("alice joined the game", messages(bob).get(messages(bob).size() - 1));
		// After removal alice's settings stay in the file as a pref= line.
		assertTrue(read("dominus.txt").contains("pref=" + alice.getUniqueId()));
		// Adding again does not bring back the earlier mob mode: no :mob segment is saved.
		run("alice /dominus add alice");
		assertFalse(read("dominus.txt").contains(":mob"));
	}


	@Test
	void commandErrorsAreReported()
	{
		// Bob is not an op, so his add is refused on permission. Alice's lines trigger, in order:
		// adding someone else, removing while not a dominus, and adding twice.
		run("join alice op", "join bob", "bob /dominus add bob", "alice /dominus add bob", "alice /dominus remove alice",
			"alice /dominus add alice", "alice /dominus add alice");
		assertTrue(messages(player("bob")).contains("You don't have permission to do that."));
		assertTrue(messages(player("alice")).containsAll(List.of("You can only add or remove yourself.", "You are not a dominus.",
			"You are already a dominus.")));
		// Of all these lines only alice's first add of herself took effect.
		assertEquals(List.of(player("alice").getUniqueId()), List.copyOf(Dominus.getInstance().dominuses));
		String out = console("console /dominus add alice") + console("console /dominus config");
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of occurrences even when the message ends the output. Each of the two console
		// commands must print it once.
		assertEquals(2, out.split("Only players can use this command.", -1).length - 1);
	}

	@Test
	void wrongArgumentsShowUsage()
	{
		// None of the five lines after the join is well formed, and each one must print the usage
		// header exactly once.
		run("join alice op", "alice /dominus", "alice /dominus config foo", "alice /dominus config general maybe",
			"alice /dominus add", "alice /dominus foo alice");
		assertEquals(5, Collections.frequency(messages(player("alice")), "Usage:"));
		assertTrue(messages(player("alice")).contains("/dominus remove <player>"));
	}

	@Test
	void configShowsButtonsThatRunTheirCommand()
	{
		run("join alice op");
		Player alice = player("alice");
		// Clearing first makes index 0 the config header rather than an earlier message.
		alice.getMessages().clear();
		run("alice /dominus config");
		List<String> text = messages(alice);
		assertEquals(17, text.size());
		assertEquals("--- Dominus config ---", text.get(0));
		// The section starts at 1, 5 and 11 give General four lines and Players and Dominuses six
		// each, which makes the 17 lines counted above.
		assertTrue(text.get(1).startsWith("[General] ") && text.get(5).startsWith("[Players] ") && text.get(11).startsWith("[Dominuses] "));
		List<String> clicks = clicks(alice);
		// Each section offers a button for the opposite of its current state plus personalize. The
		// defaults shown are general false, players true and dominus false.
		assertEquals(List.of("/dominus config general true", "/dominus config general personalize", "/dominus config players false",
			"/dominus config players personalize", "/dominus config dominus true", "/dominus config dominus personalize"), clicks);
		alice.getMessages().clear();
		// Clicking general personalize makes the menu list per-option buttons, and the fourth
		// click found is the allow_pickups toggle.
		run("alice " + clicks.get(1));
		String pickups = clicks(alice).get(3);
		assertEquals("/dominus config general allow_pickups true", pickups);
		run("alice " + pickups);
		assertTrue(Dominus.getInstance().getPlayerConfig(alice.getUniqueId()).isAllowPickups());
	}

	@Test
	void masterStatesSetGlowVisibilityAndTab() throws Exception
	{
		// The tick lets the periodic task apply the new glow before bob is checked.
		run("join alice op", "join carol op", "join bob", "alice /dominus add alice", "carol /dominus add carol",
			"alice /dominus config general true", "tick");
		Player alice = player("alice"), bob = player("bob"), carol = player("carol");
		assertTrue(bob.isGlowing());
		assertTrue(messages(alice).contains("general set to true."));
		assertTrue(read("dominus.txt").startsWith("glow=true"));
		// With players false and dominus true, the non-dominus bob sees alice while the dominus
		// carol does not, the reverse of the defaults.
		run("alice /dominus config players false", "alice /dominus config dominus true", "alice /dominus config general false", "tick");
		assertFalse(bob.isGlowing());
		assertTrue(bob.canSee(alice) && bob.getTabList().contains(alice.getUniqueId()));
		assertFalse(carol.canSee(alice) || carol.getTabList().contains(alice.getUniqueId()));
		// Compared with the string saved by a plain add (F00T11111F00000), the fourth and tenth
		// characters follow the players and dominus states set here.
		assertTrue(read("dominus.txt").contains(alice.getUniqueId() + ":SURVIVAL:cfg=F00F11111T00000"));
	}

	@Test
	void forcedStatesKeepPersonalizedValues()
	{
		// With players personalized, the per-option defaults still hide alice.
		run("join alice op", "join bob", "alice /dominus add alice", "alice /dominus config players personalize");
		Player alice = player("alice"), bob = player("bob");
		assertFalse(bob.canSee(alice));
		run("alice /dominus config players invisible false");
		assertTrue(bob.canSee(alice));
		// Forcing players true hides alice again, yet switching back to personalize must bring
		// back the invisible false stored before.
		run("alice /dominus config players true");
		assertFalse(bob.canSee(alice));
		run("alice /dominus config players personalize");
		assertTrue(bob.canSee(alice));
	}


	@Test
	void personalizedOptionsSetTheirOwnValue() throws Exception
	{
		run("join alice op", "join bob", "alice /dominus add alice", "alice /dominus config general personalize",
			"alice /dominus config players personalize", "alice /dominus config dominus personalize",
			"alice /dominus config general allow_pickups true", "alice /dominus config general allow_xp_absorption true",
			"alice /dominus config general toggle_glow true", "tick");
		for (String option : List.of("invisible", "hide_tab", "fake_connect_disconnect", "mute_sounds", "hide_particles"))
		{
			// The dominus values are written as TRUE, so the value check accepts upper case.
			run("alice /dominus config players " + option + " false", "alice /dominus config dominus " + option + " TRUE");
		}
		assertTrue(player("bob").isGlowing());
		// The file holds exactly two lines: the global glow flag that toggle_glow turned on, and
		// alice's line with every section personalized.
		assertEquals(List.of("glow=true", player("alice").getUniqueId() + ":SURVIVAL:cfg=P11P00000P11111"),
			read("dominus.txt").lines().toList());
	}

	@Test
	void optionErrorsChangeNothing() throws Exception
	{
		// Alice never becomes a dominus here, so config changes also apply to a plain player. The
		// first line fails because players is not personalized yet, and "no" is not a boolean.
		run("join alice op", "alice /dominus config players mute_sounds false", "alice /dominus config players personalize",
			"alice /dominus config players mute_sounds no", "alice /dominus config general personalize",
			"alice /dominus config dominus personalize", "alice /dominus config general loud true",
			"alice /dominus config players loud true", "alice /dominus config dominus loud true");
		List<String> text = messages(player("alice"));
		assertTrue(text.containsAll(List.of("Set players to personalize first.", "The value must be true or false.")));
		// An unknown option is reported once in each of the three sections.
		assertEquals(3, Collections.frequency(text, "Unknown option: loud"));
		// mute_sounds is still true after both failed sets, so neither of them changed the stored
		// value.
		assertTrue(Dominus.getInstance().getPlayerConfig(player("alice").getUniqueId()).playersMuteSounds);
	}

	private String read(String name) throws Exception
	{
		return Files.readString(dataFile(name).toPath());
	}

	private String console(String line)
	{
		// Console replies go to System.out, so the stream is swapped for a buffer with auto-flush
		// on, and the finally block puts the original back even if run throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			run(line);
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static List<String> clicks(Player player)
	{
		List<String> commands = new ArrayList<>();
		// Messages are walked in the order sent and each component tree depth-first, parent before
		// children, so the list order matches the button order on screen.
		player.getMessages().forEach(m -> addClicks(m, commands));
		return commands;
	}

	private static void addClicks(Component component, List<String> commands)
	{
		if (component.clickEvent() != null)
		{
			commands.add(component.clickEvent().value());
		}
		component.children().forEach(c -> addClicks(c, commands));
	}
}
