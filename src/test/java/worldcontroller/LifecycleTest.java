/*
 * Checks the plugin across server start, stop and restart: the log line, the written config.yml,
 * the scheduled task, saving and reloading dominus.txt, undoing mob-mode disguise and invisibility
 * on stop, falling back to defaults for bad saved data, and language loading with English
 * fallback. Tests that rewrite data files call stop() first so the save made on shutdown cannot
 * overwrite them.
 */
package worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.libraryaddict.disguise.DisguiseAPI;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import worldcontroller.Dominus.DominusConfig.MasterState;
import worldcontroller.util.Lang;

class LifecycleTest extends PluginTest
{
	@Test
	void startWritesConfigRegistersAndLogs() throws Exception
	{
		List<String> log = new ArrayList<>();
		// The handler only collects messages from the logger named Dominus, and it is removed
		// right after restart so later logging does not reach this list.
		Handler handler = new Handler()
		{
			public void publish(LogRecord r)
			{
				log.add(r.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger logger = Logger.getLogger("Dominus");
		logger.addHandler(handler);
		restart();
		logger.removeHandler(handler);
		// The whole restart logs exactly this one line.
		assertEquals(List.of("Dominus 8.26.2 enabled for Paper 1.21+."), log);
		assertEquals("language: en\n", read("config.yml"));
		// One pending task remains after start, the repeating task that other tests drive with
		// "tick".
		assertEquals(1, server.getScheduler().getPendingTaskCount());
		run("join alice op", "alice /dominus add alice");
		assertTrue(messages(player("alice")).contains("You are now a dominus."));
		assertTrue(Items.getTimeItem().isSimilar(player("alice").getInventory().getItem(0)));
	}

	@Test
	void stopSavesStateAndUndisguisesMobMode() throws Exception
	{
		// Mob mode, a disguise and infinite invisibility are set so the stop has all three to
		// undo.
		run("join alice op", "alice /dominus add alice", "alice slot 8", "alice left", "alice disguise ZOMBIE");
		Player alice = player("alice");
		alice.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, -1, 0));
		stop();
		// In mob mode the saved line carries a :mob segment between the UUID and the game mode.
		assertTrue(read("dominus.txt").contains(alice.getUniqueId() + ":mob:SURVIVAL:cfg="));
		assertNull(DisguiseAPI.getDisguise(alice));
		assertFalse(alice.hasPotionEffect(PotionEffectType.INVISIBILITY));
	}

	@Test
	void stateAndInventorySurviveRestart() throws Exception
	{
		run("join alice op", "join bob op", "alice give DIAMOND");
		String alice = player("alice").getUniqueId().toString(), bob = player("bob").getUniqueId().toString();
		player("alice").setGameMode(GameMode.ADVENTURE);
		// Bob is an op but never a dominus; his players false change is still saved, as a pref=
		// line.
		run("alice /dominus add alice", "alice /dominus config general true", "alice /dominus config dominus personalize",
			"alice /dominus config dominus mute_sounds true", "alice slot 8", "alice left", "bob /dominus config players false");
		restart();
		String saved = read("dominus.txt");
		// Alice's line keeps ADVENTURE, the mode before the add, together with the mob flag.
		assertEquals(List.of("glow=true", alice + ":mob:ADVENTURE:cfg=T00T11111P00010", "pref=" + bob + ":cfg=F00F11111F00000"),
			saved.lines().toList());
		restart();
		// A second restart writes the same text back, so loading and saving round-trip without
		// change.
		assertEquals(saved, read("dominus.txt"));
		run("join alice op");
		// On rejoin alice is a dominus in CREATIVE with the world switcher in slot 8, so mob mode
		// came back from the file.
		assertEquals(GameMode.CREATIVE, player("alice").getGameMode());
		assertTrue(Items.getWorldSwitcher().isSimilar(player("alice").getInventory().getItem(8)));
		run("alice /dominus remove alice");
		assertEquals(GameMode.ADVENTURE, player("alice").getGameMode());
		assertEquals("DIAMOND", player("alice").getInventory().getItem(0).getType().name());
	}

	@Test
	void loadKeepsDefaultsForShortFlagsAndUnknownGameMode() throws Exception
	{
		run("join alice op");
		var id = player("alice").getUniqueId();
		stop();
		// HARDCORE names no GameMode, and "T1" is shorter than a full flag string.
		Files.writeString(dataFile("dominus.txt").toPath(), id + ":HARDCORE:cfg=T1\n");
		start();
		// Despite the leading T, general keeps its FALSE default, so the short string changed
		// nothing.
		assertEquals(MasterState.FALSE, Dominus.getInstance().getPlayerConfig(id).general);
		run("join alice op", "alice /dominus remove alice");
		// The unknown game mode gives SURVIVAL as the mode restored on removal.
		assertEquals(GameMode.SURVIVAL, player("alice").getGameMode());
	}

	@Test
	void textsComeFromLanguageFileWithEnglishFallback() throws Exception
	{
		stop();
		Field lang = Lang.class.getDeclaredField("yaml");
		lang.setAccessible(true);
		// Lang keeps its texts in a static field that outlives server instances, so it is emptied
		// to show that this start loads the texts itself.
		lang.set(null, new YamlConfiguration());
		// No lang/xx.yml exists, so Lang.load falls back to lang/en.yml.
		Files.writeString(dataFile("config.yml").toPath(), "language: xx\n");
		start();
		run("join alice op", "alice /dominus add alice");
		assertTrue(messages(player("alice")).contains("You are now a dominus."));
		var clock = player("alice").getInventory().getItem(0).getItemMeta();
		assertEquals("Time Controller", Server.plain(clock.displayName()));
		assertEquals("Click again to stop", Server.plain(clock.lore().get(2)));
		StringBuilder texts = new StringBuilder();
		for (ItemStack item : player("alice").getInventory().getContents())
		{
			if (item != null)
			{
				texts.append(Server.plain(item.getItemMeta().displayName()));
				item.getItemMeta().lore().forEach(l -> texts.append(Server.plain(l)));
			}
		}
		// No item name or lore line may still contain "item.", which a key returned as-is by
		// Lang.get would show.
		assertFalse(texts.toString().contains("item."), texts.toString());
	}

	private String read(String name) throws Exception
	{
		return Files.readString(dataFile(name).toPath());
	}
}
