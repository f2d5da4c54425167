package worldcontroller.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Texts read from lang/&lt;code&gt;.yml in the plugin jar. Until load is called, or for a key the
 * file lacks, get returns the key itself.
 */
public final class Lang
{
	private static YamlConfiguration yaml = new YamlConfiguration();

	private Lang()
	{
	}

	// Falls back to lang/en.yml when the jar has no file for the code; with neither file the
	// texts loaded before stay in place.
	public static void load(JavaPlugin plugin, String language)
	{
		InputStream in = plugin.getResource("lang/" + language + ".yml");
		if (in == null)
		{
			in = plugin.getResource("lang/en.yml");
		}
		if (in == null)
		{
			return;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			yaml = YamlConfiguration.loadConfiguration(reader);
		}
		catch (IOException e)
		{
			// Only closing the reader can throw here, after the file has been read.
		}
	}

	/**
	 * Replaces {0}, {1}, … with the arguments in order. Plain replacement, so apostrophes stay as
	 * written.
	 */
	public static String get(String key, Object... args)
	{
		String text = yaml.getString(key, key);
		for (int i = 0; i < args.length; i++)
		{
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
