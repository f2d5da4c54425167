package worldcontroller;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * The plugin as the stand-in server loads and enables it from the class path, under a temporary
 * root, driven through the same console commands that a person types.
 */
abstract class PluginTest
{
	@TempDir
	File root;

	Server server;
	Console console;

	@BeforeEach
	void start() throws Exception
	{
		server = new Server(root);
		server.loadPlugin(null);
		console = new Console(server);
	}

	@AfterEach
	void stop()
	{
		server.shutdown();
	}

	/** Stops the server, saving the plugin's state, and starts a new one on the same root. */
	void restart() throws Exception
	{
		stop();
		start();
	}

	void run(String... lines)
	{
		for (String line : lines)
		{
			console.execute(line);
		}
	}

	Player player(String name)
	{
		return server.getPlayerExact(name);
	}

	File dataFile(String name)
	{
		return new File(root, "plugins/Dominus/" + name);
	}

	/** The plain text of each chat message the player has been sent. */
	static List<String> messages(Player player)
	{
		return player.getMessages().stream().map(Server::plain).collect(Collectors.toList());
	}
}
